/*
 * Comparison step that holds two images, A and B, plus a notify URL. Its setters return this so
 * calls can be chained, and it always reports itself usable with operation code 3.
 */
package com.lorritor.component;

public class CompareComponent extends AuthComponent {

    CompareItem compareItemA;
    CompareItem compareItemB;
    String notifyUrl;

    public CompareItem getCompareItemA() {
        return compareItemA;
    }

    public CompareItem getCompareItemB() {
        return compareItemB;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    @Override
    public int getAuthOp() {
        return 3;
    }

    @Override
    public boolean useable() {
        return true;
    }

    /**
     * Acts only when the flag is true, and then writes image type "3" into item B. Item B must
     * therefore be set before this call; with false, B is left unchanged.
     */
    public CompareComponent isGrid(boolean isGrad) {
        if (isGrad) {
            compareItemB.setImgType("3");
        }
        return this;
    }


    /**
     * 用来比较的source
     *
     * @param compareItemA
     * @return
     */
    public CompareComponent setCompareItemA(CompareItem compareItemA) {
        this.compareItemA = compareItemA;
        return this;
    }

    /**
     * 用来比较的source
     *
     * @param compareItemB
     * @return
     */
    public CompareComponent setCompareItemB(CompareItem compareItemB) {
        this.compareItemB = compareItemB;
        return this;
    }

    public CompareComponent setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
        return this;
    }


}
