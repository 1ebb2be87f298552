/*
 * Static helpers for storage and memory. They save a bitmap as a JPEG or PNG file in external
 * storage, choose an external storage path from a device model list or environment variables, and
 * read native heap figures from android.os.Debug. An instance only holds a context.
 */
package synorel.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public class UtilMng {

	//*************************************************************************
	//* Objectフィールド
	//*************************************************************************
	private Context mContext = null;

	//*************************************************************************
	//【処理概要】
	//	コンストラクタ
	//*************************************************************************
	public UtilMng( Context context )
	{
		//------------------------------
		// 初期化
		//------------------------------
		mContext = context;
	}


	/**
	 * The file is named sFileName plus sKakusyousi in the external storage root. Any other
	 * extension than .jpg or .png still creates the file but writes nothing into it, and any
	 * exception is caught and dropped.
	 */
	public static void	saveBitmap( Bitmap btmSaveBitmap, String	sFileName, String sKakusyousi )
	{
        // The stream closes even when compress throws.
        try (FileOutputStream fos = new FileOutputStream(
                new File(Environment.getExternalStorageDirectory(), sFileName + sKakusyousi))) {
            if( sKakusyousi.equals( ".jpg" ) == true )
            {
                btmSaveBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            }
            else if( sKakusyousi.equals( ".png" ) == true )
            {
                // Quality 100 is the top JPEG setting; PNG is lossless and ignores the value.
                btmSaveBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
        } catch (Exception e) {}
    }

    /*
     * 外部ストレージのパス取得
     */
    private static String getExternalStoragePath() {

        String path = null;

        // && binds tighter than ||, so the board check applies only to the first model. The other
        // four match on model name alone and get the standard directory.
        if( Build.BOARD.equals("MSM8960") && Build.MODEL.equals( "SC-06D" )                     ||
            Build.MODEL.equals( "Sony Tablet S" )                                               ||
            Build.MODEL.equals( "SC-02C" )                                                      ||
            Build.MODEL.equals( "SC-03D" )                                                      ||
            Build.MODEL.equals( "ISW11SC" ) )
        {
            // なんか外部ストレージ固定であるっぽいの
            return Environment.getExternalStorageDirectory().getPath();
        }

        // do-while(false) serves as a breakable block: the variables are tried in the listed
        // order, and the first one that is set wins. For example, with only EXTERNAL_STORAGE set
        // its value is returned, and with none set the standard directory is used.
        do {
            // EXTERNAL_STORAGE2
            path = System.getenv("EXTERNAL_STORAGE2");
            if (path != null) {
                break;
            }
            // EXTERNAL_ALT_STORAGE対策
            path = System.getenv("EXTERNAL_ALT_STORAGE");
            if (path != null) {
                break;
            }
            // SECOND_VOLUME_STORAGE
            path = System.getenv("SECOND_VOLUME_STORAGE");
            if (path != null) {
                break;
            }
            // THIRD_VOLUME_STORAGE
            path = System.getenv("THIRD_VOLUME_STORAGE");
            if (path != null) {
                break;
            }
            // EXTERNAL_STORAGEを対策
            path = System.getenv("EXTERNAL_STORAGE");
            if (path != null) {
                break;
            }

            // いずれも無ければ標準の外部ストレージ
            path = Environment.getExternalStorageDirectory().getPath();
        } while (false);

        return path;
    }

    /**
     * The three heap getters report native heap figures in bytes.
     */
    public static long getNativeHeapSize() {
        return android.os.Debug.getNativeHeapSize();
    }

    public static long getNativeHeapFreeSize() {
        return android.os.Debug.getNativeHeapFreeSize();
    }

    public static long getNativeHeapAllocatedSize() {
        return android.os.Debug.getNativeHeapAllocatedSize();
    }
}
