package com.minovo.nicecam.deco.sticker;

/**
 * 스티커 메뉴를 관리하는 Delegate Interface. <br>
 * 해당 interface를 상속받는 클래스 별로 delegate 기능들을 구현하게 한다. <br><br>
 *
 * <p><b>[기능 관련]</b></p>
 * <ul>
 * <li>onStickerColorListener : 스티커 색상 관련 리스너 </li>
 * </ul>
 * <ul>
 * <li>onStickerSeekBarListener : 스티커 SeekBar 관련된 리스너 </li>
 * </ul>
 */
public interface StickerMenuManagerDelegate {

    /**
     * Receives the spoid color on every down and move event.
     */
    void onStickerColorListener(int color);

    /**
     * progress is the truncated bar value, or 100 for alpha and 0 for shadow on a double-tap
     * reset.
     */
    void onStickerSeekBarListener(
            StickerMenuManager.STICKER_SEEKBAR seekbarEnum, int progress);

}
