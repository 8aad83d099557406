package com.elrero.overrapid;

import android.content.Context;
import android.widget.VideoView;

/** The video view of the background-video overlay. */
public class FastVideoView extends VideoView {

    public FastVideoView(Context context) {
        super(context);
    }
}
