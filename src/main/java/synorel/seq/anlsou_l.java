/*
 * Performs the same integrity comparison as a one-shot in the constructor. It reads the whole
 * classes.dex entry of the installed package into memory, hashes it with MD5 into lowercase hex,
 * and compares the result with the first 32 bytes of asset IMG_00.BIN read as characters. The
 * outcome is fixed at construction and read through getAnlResult. Every I/O or digest exception is
 * swallowed along the way.
 */
package synorel.seq;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

//***************************************************************************
//	anlsou_l set external functions
//***************************************************************************
public final class anlsou_l
{
	//***************************************************************************
	// Public Member functions
	//***************************************************************************
	
	public  anlsou_l(Context a_context)
	{
		String	i_code = get_code(a_context);
		String	vr_code = code_open(a_context,A_CODE_F);	
        
		if(vr_code.equals(i_code) == true){
			mResult = true;
		}
		
	}	
	
	/**
	 * Returns the value set once by the constructor.
	 */
	public  boolean     getAnlResult()			{ return(mResult);			}
	
	//***************************************************************************
	// Private Member functions
	//***************************************************************************

	private	final	String A_CODE_F		= "IMG_00.BIN";
	private boolean		mResult						= false;

	/**
	 * Appends one char per byte for the first 32 bytes. Once the read returns, the loop always
	 * appends 32 characters, including slots the read left at zero.
	 */
	private String code_open(Context a_context, String fname)
	{
		StringBuffer	c_sb	= new StringBuffer();
			
        InputStream is;
        BufferedInputStream bis = null;
        
		try 
		{
			is = a_context.getAssets().open(fname);
	        bis = new BufferedInputStream(is);
	        byte[] readByte = new byte[32];
        	int	max = 32;
        	bis.read(readByte, 0, max);
        	for(int i = 0 ; i < max ; i++){
            	c_sb.append(String.format("%c", readByte[i]));
            }
		}
		catch (IOException e) 
		{
			
		}
		finally
		{
            // bis is still null if opening the asset failed; the resulting exception is caught
            // here.
            try
            {
                bis.close();
            }catch (Exception e)
            {}
		}
		
		return c_sb.toString();
	}
		
	private String get_code(Context a_context)
	{
		StringBuffer	c_sb	= new StringBuffer();	
		
		try 
		{
			// Hashes the whole buffer in a single call. Any exception, including one from a null
			// buffer, resets the builder so an empty string is returned.
			MessageDigest digester = MessageDigest.getInstance("MD5");
			byte [] bytes = get_dex(a_context);
			byte [] digest = digester.digest(bytes);
			for ( int i=0;i<digest.length;i++)
			{
				c_sb.append(String.format("%02x", digest[i]));
			}	
		}
		catch (Exception e) 
		{
			c_sb = new StringBuffer();
		}
		
		return c_sb.toString();
	}
	
	private byte[] get_dex(Context a_context)
	{
		byte[] a_data 		= null;

		ZipFile mzipFile	= null;
        BufferedInputStream bis = null;
		try 
		{
			mzipFile		= new ZipFile(a_context.getApplicationInfo().sourceDir);
			ZipEntry mentry	= mzipFile.getEntry("classes.dex");
			bis				= new BufferedInputStream(mzipFile.getInputStream(mentry));
			
			try 
        	{
        		// available() is taken as the entry length, and one read fills the buffer. a_data
        		// is set only if that read does not throw.
        		int a_len = bis.available();
				byte[] a_buf = new byte[a_len];
				
				bis.read(a_buf, 0, a_len);
				// Only hand out the buffer once the read has succeeded
				a_data = a_buf;
	            
        	}
    		catch (Exception e2)
    		{

    		}        
		}
		catch(Exception e1)
		{

		}
		finally
		{
			try 
			{
				// Both closes share one try block, and their exceptions are ignored.
				bis.close();
				mzipFile.close();
			} 
			catch (Exception e) 
			{
				
			}
		}
		
		return a_data;
	}
	
}
//---------------------------------------------------------------------------
