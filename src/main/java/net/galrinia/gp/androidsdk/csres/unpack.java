/*
 * Reads a packed resource file wholly into memory, checks its 12-byte big-endian header against
 * the file's real length, and rebuilds the entry records into a tree of node objects. open drives
 * the load and hands a shared one-element cursor to open_recursive, which walks fixed-size records
 * depth first. The changeByteTo helpers read big-endian unsigned values and advance that cursor.
 * check looks paths up in the tree that open built, so it needs a successful open first and none
 * after onDestroy. The resegmentation overloads pass their work to a fresh segment object.
 */
package net.galrinia.gp.androidsdk.csres;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

public class unpack {

	/**
	 * Root of the parsed tree; it is set only when open passes the length check, and onDestroy
	 * clears it.
	 */
	private node tree = null;
	/**
	 * Segment count from the header of the last file whose length check passed.
	 */
	private int _segment_count;
	public int segment_count(){ return _segment_count;}


	public unpack(){
	}
	public void onDestroy(){
		tree = null;
	}

	
	//---------------------------------------------------//
	// 通常ファイル用
	public boolean open(String path){
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		boolean ret=false;


		File file = new File(path);

		long length = file.length();
		byte[] bytes = new byte[(int)length];
		node.header header = new node.header();

		try{
			fis = new FileInputStream(path);
			bis = new BufferedInputStream(fis);

			int read = 0;
			int n;
			// read may return fewer bytes than asked for, so the loop runs until the buffer is
			// full or the stream ends.
			while(read < bytes.length && (n = bis.read(bytes, read, bytes.length - read)) != -1)
			{
				read += n;
			}
			
			// まずヘッダーを作ります
			header.mask  		 = changeByteToUChar(bytes[0]);
			header.ver   		 = changeByteToUChar(bytes[1]);
			header.segment_count = changeByteToUShort(bytes[2],bytes[3]);
			header.filesize      = changeByteToUInt(bytes[4],bytes[5],bytes[6],bytes[7]);
			header.crc_code      = changeByteToUInt(bytes[8],bytes[9],bytes[10],bytes[11]);
			
			Log.d("csres_unpack" ,"header mask:" + header.mask + " ver:" + header.ver
								+ " segment_count:" + header.segment_count + " filesize:" + header.filesize
								+ " crc_code:" + header.crc_code + "[" + Long.toString(header.crc_code,16) + "]" );
			// A header size that differs from the real file length rejects the file: open returns
			// false, and tree and _segment_count keep their old values.
			if( header.filesize == length ){
				_segment_count = header.segment_count;

				// index is a one-element array so that every nested call shares and advances one
				// cursor.
				int[] index = {12};	// mask〜crc_codeまではヘッダーなので飛ばす
				tree = open_recursive( bytes , null , index );
				ret = (tree != null)? true : false;
			}
			// bisはfinallyでcloseしてくれる
			
		}catch(Exception e){
			// Any failure, including a file shorter than the 12 header bytes, is only logged and
			// leaves ret false.
			Log.e("csres_unpack", e.getMessage());
		}finally{
			try{
				if(bis != null){
					bis.close();	
				}
				if(fis!=null){
					fis.close();
				}
			}catch(Exception e){
			}
		}

		return ret;
	}

	
	/**
	 * Reads one 80-byte record at index[0]: four single bytes, two 16-bit segment bounds, a
	 * 64-byte name, then 32-bit size and crc. If its child flag is nonzero, the child's subtree
	 * must follow at once; then each sibling follows while the f_next of the last read record is
	 * nonzero. Records are thus stored in pre-order, and the cursor ends just past the last
	 * sibling's subtree. Siblings get parent as their parent, while the caller sets the parent of
	 * the returned first node.
	 */
	public node open_recursive(byte[] bytes , node parent,int[] index ){
		Log.d("csres","open_recursive index:" + index[0]);
		node root = new node();
		node.item item = new node.item();

		item.type				= changeByteToUChar(bytes,index);
		item.f_child 			= changeByteToUChar(bytes,index);
		item.f_next  			= changeByteToUChar(bytes,index);
		item.reserverd 			= changeByteToUChar(bytes,index);
		item.segment_begin 		= changeByteToUShort(bytes,index);
		item.segment_end 		= changeByteToUShort(bytes,index);
		item.name 				= changeByteToString(bytes,64,index);
		item.filesize 			= changeByteToUInt(bytes,index);
		item.crc_code 			= changeByteToUInt(bytes,index);

		Log.d("csres","node name:" 			+ item.name +
								" filesize:"		+ item.filesize +
								" crc_code:"		+ item.crc_code + "[" +  Long.toString(item.crc_code,16) + "]" +
								" type:"			+ item.type	+  
								" segment["			+ item.segment_begin + "," + item.segment_end + "]" +
								" reserved:"		+ item.reserverd 	+
								" f_child:" 		+ item.f_child 	+
								" f_next:"			+ item.f_next
					);
		
		// ツリー構築
		root.type(item.type);
		root.name(item.name);
		root.segment_begin(item.segment_begin);
		root.segment_end(item.segment_end);
		root.size(item.filesize);
		root.crc_code(item.crc_code);

		if( item.f_child != 0 ){
			node n = open_recursive( bytes , root , index);
			if( n == null ) return null;
			root.child( n );
			root.child().parent(root);
		}
		
		node current = root;
		// item is reread for each sibling, so the loop stops at the first sibling record whose
		// f_next is zero.
		while( item.f_next != 0 ){
			node next = new node();
		
			item.type				= changeByteToUChar(bytes,index);
			item.f_child 			= changeByteToUChar(bytes,index);
			item.f_next  			= changeByteToUChar(bytes,index);
			item.reserverd 			= changeByteToUChar(bytes,index);
			item.segment_begin 		= changeByteToUShort(bytes,index);
			item.segment_end 		= changeByteToUShort(bytes,index);
			item.name 				= changeByteToString(bytes,64,index);
			item.filesize			= changeByteToUInt(bytes,index);
			item.crc_code 			= changeByteToUInt(bytes,index);

			Log.d("csres","nextnode name:" 			+ item.name +
									" filesize:"		+ item.filesize +
									" crc_code:"		+ item.crc_code + "[" +  Long.toString(item.crc_code,16) + "]" +
									" type:"			+ item.type	+  
									" segment["			+ item.segment_begin + "," + item.segment_end + "]" +
									" reserved:"		+ item.reserverd 	+
									" f_child:" 		+ item.f_child 	+
									" f_next:"			+ item.f_next
						);


			next.type(item.type);
			next.name(item.name);
			next.segment_begin(item.segment_begin);
			next.segment_end(item.segment_end);
			next.size(item.filesize);
			next.crc_code(item.crc_code);
			next.parent(parent);
			current.next(next);
			current = current.next();

			
			if( item.f_child != 0){
				node n = open_recursive( bytes , next , index);
				if( n == null ) return null;
				next.child( n );
				next.child().parent(next);
			}
			
		}
		return root;
	}
	
	/**
	 * Loads through a new segment and, only when f_forcedelete is set, also calls its dump;
	 * returns false only if the load fails.
	 */
	public boolean resegmentation( String src , String dst ,  boolean f_forcedelete){
		segment sg = new segment();
		if(sg.resegmentation_load( src , dst ,  f_forcedelete) ==  false )	return false;
		if( f_forcedelete ){
			sg.dump();
		}
		return true;
	}
	/**
	 * Same as the overload above, but target is passed on to the load as well.
	 */
	public boolean resegmentation( node target,String src , String dst ,  boolean f_forcedelete){
		segment sg = new segment();
		if(sg.resegmentation_load( target , src , dst ,  f_forcedelete) ==  false )	return false;
		if( f_forcedelete ){
			sg.dump();
		}
		return true;
	}	
	//---------------------------------------------------//
	public node check(String path){
		// Needs the tree from a successful open; the two flags are always passed as false and
		// true.
		return tree.check( path,false,true);
	}
	//----------------------------------------------------//
	private int changeByteToUChar(byte[] bytes,int[] index){
		
		// Reads one byte at the cursor and advances it by one; adding 256 to a negative value
		// gives the unsigned form, so byte -1 becomes 255.
		int i = (int)bytes[index[0]];
		index[0]++;
		if( i < 0 ) return 256 + i;
		return i;
	}
	/**
	 * Joins two bytes big-endian after making each unsigned: 0x01 and 0xFF (-1) give 256 + 255 =
	 * 511.
	 */
	private int changeByteToUShort(byte One,byte Two){
		int[] bytes = new int[2];
		bytes[0] = One;
		bytes[1] = Two;
		for( int i = 0; i < 2; i++){
			if( bytes[i] < 0 ){
				bytes[i] = 256 + bytes[i];
			}
		}
		return (bytes[0]<<8)|bytes[1];
	}
	private int changeByteToUShort(byte[] bytes,int[] index){
		// With fewer than two bytes left it returns 0 and leaves the cursor where it was.
		if( bytes.length <= index[0] + 1 ) return 0;
		
		int[] results = new int[2];
		results[0] = bytes[index[0] + 0];
		results[1] = bytes[index[0] + 1];
		index[0] += 2;
		for( int i = 0; i < 2; i++){
			if( results[i] < 0 ){
				results[i] = 256 + results[i];
			}
		}
		return (results[0]<<8)|results[1];
	}
	private long changeByteToUInt(byte One,byte Two,byte Thr,byte For){

		// long keeps a shift into bit 31 unsigned: bytes 0xFF, 0, 0, 1 give 4278190081 rather than
		// a negative int.
		long[] bytes = new long[4];
		bytes[0] = One;
		bytes[1] = Two;
		bytes[2] = Thr;
		bytes[3] = For;
		
		for( int i = 0; i < 4; i++){
			if( bytes[i] < 0 ){
				bytes[i] = 256 + bytes[i];
			}
		}
		return (bytes[0]<<24)|(bytes[1]<<16)|(bytes[2]<<8)|bytes[3];
	}
	private long changeByteToUInt(byte[] bytes,int[] index){
		// Returns 0 without advancing the cursor when fewer than four bytes remain.
		if( bytes.length <= index[0] + 3 ) return 0;
		long[] results = new long[4];
		results[0] = bytes[index[0] + 0];
		results[1] = bytes[index[0] + 1];
		results[2] = bytes[index[0] + 2];
		results[3] = bytes[index[0] + 3];
		index[0] += 4;
		
		for( int i = 0; i < 4; i++){
			if( results[i] < 0 ){
				results[i] = 256 + results[i];
			}
		}
		return (results[0]<<24)|(results[1]<<16)|(results[2]<<8)|results[3];
	}
	private String changeByteToString(byte[]bytes,int size,int[] index){
		if( bytes == null ){
			return "";
		}
		// Each guard returns "" without moving the cursor.
		if( size <= 0 || bytes.length < size ){
			return "";
		}
		if( index[0] < 0 || bytes.length < index[0] ){
			return "";
		}
		char[] chars = new char[size];
		StringBuffer resultBuffer = new StringBuffer();

		// Copies bytes up to the first zero, each cast to a char.
		for(int i = 0; i < size;i++){
			if( bytes[index[0] + i] != 0 ){
                chars[i] = (char) bytes[index[0] + i];
				resultBuffer.append(chars[i]);
			}else{
				break;
			}
		}
		// The cursor always moves by the full field width, so a short name still leaves the next
		// field aligned; for the 64-byte name it advances by 64.
		index[0] += size;
		return resultBuffer.toString();
	}
	//---------------------------------------------------//
	private int changeByteToUChar(byte One){
		int result = (int) One;
		if( result< 0 ) return 256 + result;
		return result;
	}
}
