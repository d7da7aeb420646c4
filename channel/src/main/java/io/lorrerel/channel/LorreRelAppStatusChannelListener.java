package io.lorrerel.channel;

import io.lorrerel.common.LorreRelAppStatus;

/**
 * 점검, 업데이트 상태인 경우를 위한 LorreRel Channel Listener입니다.
 *
 * 호출하는 SDK의 함수에 따라, onNeedUpdate와 onMainternance를 어떻게 처리할지 구현해야 합니다.
 */
public interface LorreRelAppStatusChannelListener<T> extends LorreRelChannelListener<T> {
    public void onNeedUpdate(LorreRelAppStatus status);
    public void onMainternance(LorreRelAppStatus status);
}
