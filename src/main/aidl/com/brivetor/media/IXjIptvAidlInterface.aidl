package com.brivetor.media;

// 供 launcher（com.shenma.simple.launcher）绑定，在它的窗口里播放直播
interface IXjIptvAidlInterface {
    void setSurface(in Surface surface);
    void play();
    void stop();
    void onError();
}
