package com.belrevex.open.fastaccess.channel;

public interface ExitCallback {

    // The channel closes the game itself
    void onExitSuccess(String s);

    // The channel leaves the exit to the game
    void onCustomExit(String s);
}
