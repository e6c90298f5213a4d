/*
 * Preview screen for one track, opened through start with either a MusicItem or a DownloadTask.
 * onCreate picks the record to play, feeds its path and duration to the player, and binds the use
 * and download buttons. Those buttons follow the download status that DownloadManager2 reports for
 * musicId and are refreshed on every list change. A top banner from AppCore, when present, is
 * attached and can hold back leaving the page through exitPage.
 */
package com.welnedor.musiclib.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.Toolbar;

import com.welnedor.musiclib.R;
import com.welnedor.musiclib.view.MusicPlayer;

import app.core2.AppCore;
import app.music.DownloadManager2;
import app.model.DownloadTask;
import app.model.Event;
import app.model.MusicItem;

public class MusicPreviewActivity extends BaseActivity implements DownloadManager2.ListChangeListener {
    private MusicItem musicItem;
    private int musicId;
    private PreviewViewHolder viewHolder;
    private MusicPlayer player;

    /**
     * Back from the toolbar or the system goes through here. With no banner the page closes at
     * once; otherwise finish is offered to the banner, and the page only closes here when
     * offerTask returns true.
     */
    private void exitPage() {
        AppCore.BannerListener banner = AppCore.getInstance().getTopBanner();
        if (banner == null)
            finish();
        else if(banner.offerTask(this::finish))
            finish();
    }

    /**
     * For the caller's launcher result: returns the file id under k_file_id, or -1 when there is
     * no result intent or no such extra.
     */
    public static int getFileId(ActivityResult result) {
        Intent intent = result.getData();
        return intent != null ? intent.getIntExtra("k_file_id", -1) : -1;
    }

    private void setupToolbar(String title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(this::onBackClicked);
        setTitle(title);
    }

    private void onBackClicked(View view) {
        exitPage();
    }

    private void onDownloadClicked(View view) {
        // musicItem stays null when the page was opened with a DownloadTask, so the download
        // button then does nothing.
        if (musicItem != null)
            AppCore.getInstance().tryShowOverlay(musicItem);
    }

    private void onUseClicked(View view) {
        AppCore.getInstance().selectPage(musicId);
    }

    private void bindViewHolder(PreviewViewHolder holder) {
        holder.downloadButton.setOnClickListener(this::onDownloadClicked);
        holder.useButton.setOnClickListener(this::onUseClicked);
        // Paired with the removal in onDestroy; until then every download list change reruns
        // updateButtons.
        DownloadManager2.getInstance().addListChangeListener(this);
        updateButtons(holder, musicId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_preview);

        Intent intent = getIntent();
        // A DownloadTask extra takes priority, and the MusicItem extra is read only when there is
        // none.
        DownloadTask downloadTask = intent.getParcelableExtra("downloadTask");
        Event event = downloadTask;
        if (event == null) {
            musicItem = intent.getParcelableExtra("musicItem");
            if (musicItem == null) {
                // With neither extra present, the page closes before the player and buttons are
                // set up.
                finish();
                return;
            } else {
                musicId = musicItem.getId();
                // Prefers the downloaded record for the same id, so playback uses its path and
                // duration; the MusicItem is the fallback.
                event = DownloadManager2.getInstance().getDownloadedById(musicId);
                if (event == null) {
                    event = musicItem;
                }
            }
        } else {
            musicId = downloadTask.getId();
        }
        setupToolbar(event.getTitle());

        player = findViewById(R.id.player);
        player.setData(event.getPath(), event.getDuration());
        viewHolder = new PreviewViewHolder(findViewById(R.id.rl));
        bindViewHolder(viewHolder);

        AppCore.BannerListener topBanner = AppCore.getInstance().getTopBanner();
        if (topBanner != null) {
            FrameLayout bannerGroup = findViewById(R.id.bannerGroup);
            topBanner.attachBanner(bannerGroup);
        }
    }

    private void updateButtons(PreviewViewHolder holder, int id) {
        // Status 0 shows only the download button, 4 shows only the use button, and any other
        // value shows only the progress view. Hidden buttons are also made unclickable.
        int status = DownloadManager2.getInstance().getStatus(id);
        switch (status) {
            case 0:
                holder.useButton.setClickable(false);
                holder.downloadButton.setClickable(true);

                holder.useButton.setVisibility(View.INVISIBLE);
                holder.progressView.setVisibility(View.INVISIBLE);
                holder.downloadButton.setVisibility(View.VISIBLE);
                break;
            case 4:
                holder.useButton.setClickable(true);
                holder.downloadButton.setClickable(false);

                holder.useButton.setVisibility(View.VISIBLE);
                holder.progressView.setVisibility(View.INVISIBLE);
                holder.downloadButton.setVisibility(View.INVISIBLE);
                break;
            default:
                holder.useButton.setClickable(false);
                holder.downloadButton.setClickable(false);

                holder.useButton.setVisibility(View.INVISIBLE);
                holder.progressView.setVisibility(View.VISIBLE);
                holder.downloadButton.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    public void onListChanged() {
        updateButtons(viewHolder, musicId);
    }

    @Override
    public void onBackPressed() {
        exitPage();
    }

    @Override
    protected void onDestroy() {
        // player is null when onCreate ended early for lack of extras.
        if (player != null)
            player.stop();
        DownloadManager2.getInstance().removeListChangeListener(this);
        super.onDestroy();
    }

    /**
     * Only a MusicItem or a DownloadTask is launched, under the key onCreate reads for that type;
     * any other event returns without starting anything.
     */
    public static void start(ActivityResultLauncher<Intent> launcher, Context context, Event event) {
        String key;
        if (event instanceof MusicItem) {
            key = "musicItem";
        } else if (event instanceof DownloadTask) {
            key = "downloadTask";
        } else
            return;
        Intent intent = new Intent(context, MusicPreviewActivity.class);
        intent.putExtra(key, event);
        launcher.launch(intent);
    }

    static class PreviewViewHolder {

        private final View useButton;
        private final View downloadButton;
        private final View progressView;

        public PreviewViewHolder(View view) {
            useButton = view.findViewById(R.id.tv_use);
            downloadButton = view.findViewById(R.id.ic_download);
            progressView = view.findViewById(R.id.progressBar);
        }
    }
}
