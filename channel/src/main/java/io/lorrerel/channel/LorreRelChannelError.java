package io.lorrerel.channel;

/**
 * Channel auth error codes in the 2000 range. They are not contiguous: no constant here uses 2009,
 * and 2100 marks an invalid channel status. New codes must not reuse an existing value.
 */
public class LorreRelChannelError {
    /**
     * 프로바이더의 유저 연결정보가 미 로그인 상태인경우
     */
    public static final int CODE_AUTH_CHANNEL_IS_NOT_LOGIN = 2000;

    /**
     * 프로바이더의 클라이언트 ID가 설정되어 있지 않은 경우
     */
    public static final int CODE_AUTH_CHANNEL_IS_NOT_SETTING = 2001;

    /**
     * 프로바이더 로그아웃 실패
     */
    public static final int CODE_AUTH_CHANNEL_LOGOUT_FAIL = 2002;

    /**
     * 프로바이더 알려지지 않은 오류.
     */
    public static final int CODE_AUTH_CHANNEL_UNKNOWN_ERROR = 2003;

    /**
     * `guest` 전용 연동 알림
     */
    public static final int CODE_AUTH_LINKING_ONLY_GUEST = 2004;

    /**
     * 연동 해제 시 `소셜`계정 전용 알림
     */
    public static final int CODE_AUTH_UNLINKING_ONLY_SOCIAL = 2005;

    /**
     * unlink 에서 채널 타입이 이상한(현재 연결되지 않은)경우
     */
    public static final int CODE_AUTH_UNLINKING_INVALID_CHANNELTYPE = 2006;

    /**
     * localuser 에서 검증되지 않은 오류가 발생한 경우
     */
    public static final int CODE_AUTH_LOCALUSER_UNKNOWN_ERROR = 2007;

    /**
     * 지원하지 않는 인증 타입인 경우
     */
    public static final int CODE_AUTH_TYPE_NOT_SUPPORT = 2008;

    /**
     * 업적 관련 오류
     */
    public static final int CODE_AUTH_ACHEIVEMENT_ERROR = 2010;

    /**
     * 채널 상태가 올바르지 않은 경우
     */
    public static final int CODE_AUTH_CHANNEL_INVALID_STATUS = 2100;

    /**
     * 회원탈퇴 실패
     */
    public static final int CODE_AUTH_CHANNEL_UNREGISTER_FAIL = 2011;
}
