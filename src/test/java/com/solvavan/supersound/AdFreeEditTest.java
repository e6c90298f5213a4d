package com.solvavan.supersound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.welnedor.mediation.AdFreeTest;
import com.welnedor.mediation.sdk.distribution.AdLog;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.ads2.AdStateTracker;
import app.media.FileUtils;

/** The ad-free path through the edits: the result opens and leaving an editor ends at once, with no placement requested. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.FfprobeRetriever.class)
public class AdFreeEditTest {

    @After
    public void trackerBack() {
        AdLog.setLogCallback(AdStateTracker.getInstance());
    }

    @Test
    public void anEditsResultAndLeavingTheEditorRequestNoAd() throws Exception {
        List<String> requests = new CopyOnWriteArrayList<>();
        AdLog.setLogCallback(new AdFreeTest.RequestRecorder(requests));
        File tone = Device.tone("plain.mp3", 2);
        Device.place(List.of(tone), List.of());

        // A tool's result (the "ae_result" slot) opens at once.
        Activity picker = Device.openTool("Reverse audio");
        PickerTest.clickRow(Device.refreshedList(picker, "plain"), "plain");
        assertEquals(1, Device.shown(Device.awaitResult(picker)).size());

        // Leaving an editor with an edit made (the "ae_quit_editing" slot) ends it on the answer.
        Activity tools = Device.openTool("Edit audio");
        String name = FileUtils.getFileNameWithoutExt(tone.getPath());
        PickerTest.clickRow(Device.refreshedList(tools, name), name);
        EditActivity editor = Device.openNext(tools);
        Device.await(() -> ((android.widget.Button) editor.findViewById(v89.solvavan.supersound.R.id.btn_apply)).getText().length() > 0);
        editor.onBackPressed();
        Device.confirm();
        assertTrue(editor.isFinishing());
        assertEquals(List.of(), requests);
    }
}
