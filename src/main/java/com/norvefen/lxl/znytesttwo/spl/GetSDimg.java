/*
 * Lists the .jpg files directly inside one directory; getInit builds a new instance on each call,
 * and getImgs rescans every time.
 */
package com.norvefen.lxl.znytesttwo.spl;

import android.util.Log;

import java.io.File;
import java.io.FileFilter;

public class GetSDimg {
    private File sdcard = null;
    private File[] imgs= null;
    private static GetSDimg gs;

    public static  GetSDimg getInit(File sdCard) {
        Log.i("sdcard",sdCard.toString());
        gs = new GetSDimg(sdCard);
        return gs;
    }

    private GetSDimg(File sdCard) {
        this.sdcard= sdCard;


    }
    public  File[] getImgs(){
        imgs = getImages();
        return imgs;
    }

    //返回该目录下的jpg文件数组
    private File[] getImages() {
        return sdcard.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                // The suffix match is case-sensitive, so a name ending in .JPG is skipped, and
                // subdirectories are not searched.
                return file.isFile() && file.getName().endsWith(".jpg");
            }
        });
    }

}
