/*
 * Base for pages that inflate a layout chosen by the subclass and then pass its root to the
 * subclass's setupViews hook.
 */
package app.media.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class BaseLayoutFragment extends BasePage {

    protected int position;

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Final so every subclass gets the same order: inflate without attaching to the container, run
     * setupViews, then return the root.
     */
    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        setupViews(view);
        return view;
    }

    abstract void setupViews(View rootView);

    abstract int getLayoutId();

    public abstract int getTitleRes();
}
