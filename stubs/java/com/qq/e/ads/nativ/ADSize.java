// Stand-in for the GDT (Tencent ad) SDK's ad size (-1 fills the width, -2 fits the height).
package com.qq.e.ads.nativ;

public class ADSize {
    public ADSize(int width, int height) {
    }
}
