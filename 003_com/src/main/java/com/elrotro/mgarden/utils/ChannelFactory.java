package com.elrotro.mgarden.utils;

import com.elrotro.mgarden.dialog.MainChannel;
import com.elrotro.mgarden.utils.widgets.GameStage;

/**
 * Builds the channel stage (the main screen) of the app's flavour. Every flavour of this build
 * shows the same subject entries.
 */
public class ChannelFactory {

    public static GameStage getChannel(String channelName) {
        return new MainChannel();
    }
}
