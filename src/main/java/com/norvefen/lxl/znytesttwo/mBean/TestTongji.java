/*
 * Holds seven int counters with plain accessors: dan, duo, pan and fen, plus danRight, duoRight
 * and panRight, which pair with the first three; fen has no such partner. All start at 0, and
 * nothing checks that a Right value stays at or below its pair.
 */
package com.norvefen.lxl.znytesttwo.mBean;

public class TestTongji {
    private int dan;
    private int duo;
    private int pan;
    private int fen;

    public int getDanRight() {
        return danRight;
    }

    public void setDanRight(int danRight) {
        this.danRight = danRight;
    }

    public int getDuoRight() {
        return duoRight;
    }

    public void setDuoRight(int duoRight) {
        this.duoRight = duoRight;
    }

    public int getPanRight() {
        return panRight;
    }

    public void setPanRight(int panRight) {
        this.panRight = panRight;
    }

    /**
     * These fields are declared after their accessors; field order has no effect in Java.
     */
    private int danRight,duoRight,panRight;


    public int getDan() {
        return dan;
    }

    public void setDan(int dan) {
        this.dan = dan;
    }

    public int getDuo() {
        return duo;
    }

    public void setDuo(int duo) {
        this.duo = duo;
    }

    public int getPan() {
        return pan;
    }

    public void setPan(int pan) {
        this.pan = pan;
    }

    public int getFen() {
        return fen;
    }

    public void setFen(int fen) {
        this.fen = fen;
    }
}
