// Stand-in for the Tapjoy SDK's campaign content (not served by any registry); called members only.
package app.support;

import android.graphics.Point;

import java.util.ArrayList;

/** The images and click regions of a campaign. */
public class CampaignData {

    public ImageRef closeButton;

    public Point closeButtonOffset = new Point();

    public ImagePair toggleButton;

    public ImageRef landscapeBackground;

    public ImageRef landscapeFrame;

    public ImageRef portraitBackground;

    public ImageRef portraitFrame;

    public ArrayList<ClickTag> landscapeRegions = new ArrayList<>();

    public ArrayList<ClickTag> portraitRegions = new ArrayList<>();
}
