package io.lorrerel.channel;

/**
 * Login channels. The order is fixed: request codes and dialog view ids are offset by the ordinal.
 */
public enum LorreRelChannelType {
    NONE,
    GOOGLE,
    FACEBOOK,
    NAVER,
    LINE,
    TWITTER,
    APPLE,
    GUEST,
    THIRDPARTYSDK,
    KAKAO,
    GOOGLEPLAY
}
