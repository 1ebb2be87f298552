/*
 * Holds the constants that describe the app's two expansion files, main and patch, and builds
 * their on-device paths. getResourceFiles calls getFile once per file with that file's version and
 * size, and wraps each resolved path in a ResourceFile instance. GpDLResource reads the same
 * version, size and key constants to configure its downloader.
 */
package net.galrinia.gp.sy014001;

import android.content.Context;

import com.google.android.vending.expansion.downloader.Helpers;

public final class ResourceFile {
    public static final int     MAIN_VERSION    = 2;
    public static final int     PATCH_VERSION   = 2;
    public static final long    MAIN_SIZE       = 1957086138L;
    public static final long    PATCH_SIZE      = 1269364368L;

    public static final String  PUBLIC_KEY      = "YOUR_LICENSE_PUBLIC_KEY";

    /**
     * Equals the length of resFileNames, which lists 59 names, so both must change together when a
     * name is added or removed.
     */
    public static final int fileNameNum = 59;

    /**
     * Most base names are followed directly by an _add variant; sound_id.dat, m_info.dat and
     * gphoryu.bin have none.
     */
    public static final String[] resFileNames =
    {
        "sound_id.dat",
        "snd.bin",
        "snd_add.bin",
        "m_info.dat",
        "ogt0.bin",
        "ogt0_add.bin",
        "ogt1.bin",
        "ogt1_add.bin",
        "ogt2.bin",
        "ogt2_add.bin",
        "ogt3.bin",
        "ogt3_add.bin",
        "ogt4.bin",
        "ogt4_add.bin",
        "ogt5.bin",
        "ogt5_add.bin",
        "ogt6.bin",
        "ogt6_add.bin",
        "ogt7.bin",
        "ogt7_add.bin",
        "ogt8.bin",
        "ogt8_add.bin",
        "ogt9.bin",
        "ogt9_add.bin",
        "ogt10.bin",
        "ogt10_add.bin",
        "ogt11.bin",
        "ogt11_add.bin",
        "dir.bin",
        "dir_add.bin",
        "cdir.bin",
        "cdir_add.bin",
        "cri0.bin",
        "cri0_add.bin",
        "cri1.bin",
        "cri1_add.bin",
        "cri2.bin",
        "cri2_add.bin",
        "cri3.bin",
        "cri3_add.bin",
        "cri4.bin",
        "cri4_add.bin",
        "cri5.bin",
        "cri5_add.bin",
        "cri6.bin",
        "cri6_add.bin",
        "cri7.bin",
        "cri7_add.bin",
        "cri8.bin",
        "cri8_add.bin",
        "cri9.bin",
        "cri9_add.bin",
        "cri10.bin",
        "cri10_add.bin",
        "cri11.bin",
        "cri11_add.bin",
        "dir_m.bin",
        "dir_m_add.bin",
        "gphoryu.bin",
    };

    // リソースファイル 情報
    public boolean  isMain;     // メインorパッチ
    /**
     * Holds the full save path built by getFile, not a bare file name.
     */
    public String   path;       // ファイルパス
    public int      version;    // リソースバージョン
    public long     size;       // リソースファイルサイズ

    /**
       コンストラクタ
     */
    public ResourceFile(String path, boolean isMain, int version, long size){
        this.path       = path;
        this.isMain     = isMain;
        this.version    = version;
        this.size       = size;
    }
    
    /**
       リソースファイル 情報取得
     */
    public static ResourceFile[] getResourceFiles(Context context){
        // The order is fixed: index 0 is the main file and index 1 is the patch.
        return new ResourceFile[] {
            getFile(context, true, MAIN_VERSION, MAIN_SIZE),
            getFile(context, false, PATCH_VERSION, PATCH_SIZE),
        };
    }

    private static ResourceFile getFile(Context context, boolean isMain, int fileVersion, long fileSize) {
        // With package net.galrinia.gp.sy014001 and main version 2, this gives
        // main.2.net.galrinia.gp.sy014001.obb; a patch name starts with "patch." instead.
        String fileName = Helpers.getExpansionAPKFileName(context, isMain, fileVersion);
        // Turns the bare expansion name into a full path inside the library's save directory for
        // this context.
        fileName = Helpers.generateSaveFileName(context, fileName);
        return new ResourceFile(fileName, isMain, fileVersion, fileSize);
    }

}
