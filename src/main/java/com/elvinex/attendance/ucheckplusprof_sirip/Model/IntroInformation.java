/*
 * Keeps intro image bytes in memory in one shared instance, created the first time getInstance is
 * called. The constructor sets introImage and introImageName to empty arrays, while introImage2
 * stays null until it is set.
 */
package com.elvinex.attendance.ucheckplusprof_sirip.Model;

/**
 * @ 인트로이미지 및 그외 앱에서 사용되는 사용자 정보
 */

public class IntroInformation {

    private static IntroInformation mInstance = null;
    private IntroInformation() {
        // Empty arrays rather than null let callers read length before any image has been stored.
        setIntroImage(new byte[] {});
        setIntroImageName(new byte[] {});
    }

    public static IntroInformation getInstance() {

        if( mInstance == null )
        {
            mInstance = new IntroInformation();
        }

        return mInstance;
    }

    private byte[] introImage;
    private byte[] introImage2;
    private byte[] introImageName;

    public byte[] getIntroImage() { return introImage; }
    /**
     * Stores the caller's array reference itself, so later changes to that array show through the
     * getter.
     */
    public void setIntroImage(byte[] introImage) {
        this.introImage = introImage;
    }

    public byte[] getIntroImage2() { return introImage2; }
    public void setIntroImage2(byte[] introImage2) {
        this.introImage2 = introImage2;
    }

    public byte[] getIntroImageName() { return introImageName; }
    public void setIntroImageName(byte[] introImageName) {
        this.introImageName = introImageName;
    }
}
