/*
 * Rebuilds original files from segment files, each holding a 16-byte big-endian header followed by
 * records, where every record is a descriptor (a 128-byte path field plus 20 bytes of numbers) and
 * a slice of one original file. Both resegmentation_load methods first check the file's total
 * length and the CRC32 of everything after the header. They then walk the records in order,
 * writing each slice under outdir through resegmentation_output, and check the rebuilt file's
 * CRC32 when a record marks its last slice. A slice with a non-zero offset is appended only when
 * the output already has exactly that length, so the segments of one file must be loaded in order.
 * Each load overwrites _header and adds the records it parses to _records.
 */
package net.galrinia.gp.androidsdk.csres;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

import net.galrinia.gp.androidsdk.util.LogUtil;

/**
 * 
 * ファイル結合、分割情報クラス。
 *
 */
public class segment {

	/**
	 * Overwritten by each load call with the values parsed from the segment file's first 16 bytes.
	 */
	private header _header = new header() ;
	private long _maxsize ;
	/**
	 * Records parsed by the load methods, in file order; the list is never cleared, so repeated
	 * loads keep adding to it.
	 */
	private ArrayList<record_> _records ;
	/**
	 * Chunk size for the CRC32 passes; it changes only how many reads are made, not the checksum.
	 */
	private final static int BUFFER_SIZE = 1024 ;
	
	/**
	 * コンストラクタ。
	 */
	public segment() {
		
		_header.mask = 0 ;
		_header.id_ = 0 ;
		_header.ver = 0 ;
		_header.record_count = 0 ;
		_header.filesize = 0 ;
		_header.crc_code = 0 ;
		_maxsize = 0 ;
		_records = new ArrayList<record_>() ;
	}

	/**
	 * コンストラクタ。
	 * @param id_ 分割ID。
	 * @param maxsize ひとつの分割ファイルの最大サイズ。
	 */
	public segment(int id_, long maxsize) {
		
		_header.mask = 0 ;
		_header.id_ = id_ ;
		_header.ver = 1 ;
		_header.record_count = 0 ;
		_header.filesize = 36 ;
		_header.crc_code = 0 ;
		_maxsize = maxsize ;
		_records = new ArrayList<record_>() ;
	}

	
	
	/**
	 * 分割ファイルを元のファイルにリロードする。
	 * @param path 分割ファイルのフルパス。
	 * @param outdir アウトプットFolder。
	 * @param isDirCreate 出力処理に渡すフラグ。
	 * @return 成功したらtrue。
	 */
	public boolean resegmentation_load(String path, String outdir, boolean isDirCreate){
		
		LogUtil.d("csres_segment", "resegmentation_load path:"+path+" outdir:"+outdir) ;
		File file = new File(path) ;
		FileInputStream fin = null ;
		CheckedInputStream cin = null ;
		long l = file.length() ;
		long calc_craccode = 0 ;
		
		//CRC of everything after the 16-byte header
		try{
			// Skipping 16 bytes leaves the header out of the checksum, since the header itself
			// stores crc_code.
			fin = new FileInputStream(file) ;
			fin.skip(16);
		
			cin = new CheckedInputStream(fin, new CRC32()) ;
        	byte[] buffer = new byte[BUFFER_SIZE] ;

        	while (cin.read(buffer) >= 0);
        	calc_craccode = cin.getChecksum().getValue() ;
		}catch(Exception e){
			return false ;
		}finally{
			try{fin.close() ; cin.close() ;}catch(Exception e){}
		}
		// A computed CRC of 0 counts as failure, so the file is rejected before it is parsed.
		if(calc_craccode == 0){
			return false ;
		}
        	
		header tmp_segheader = new header();
		// The whole file is held in one array that all later parsing indexes through pos.
		byte[] data = new byte[(int)file.length()];
		fin = null ;
		
		
		//read whole file
		try{
			fin = new FileInputStream(file) ;
			BufferedInputStream bufferin = new BufferedInputStream(fin) ;
			int len = 0 ;
			for(len = bufferin.read(data); len != -1; len = bufferin.read(data)); 

			// A one-element array lets the changeByteTo helpers advance the shared read position
			// for the caller.
			int pos [] = {0} ;
			_header.mask = changeByteToUChar(data,pos) ;		// 0 byte
			_header.ver = changeByteToUChar(data,pos) ;// 1 byte
			_header.id_ = changeByteToUShort(data,pos) ;		// 2 byte
			// Header numbers are big-endian; e.g. bytes 00 00 00 02 at offset 4 give record_count
			// 2.
			_header.record_count = changeByteToUInt(data,pos) ;		// 4 byte
			_header.filesize = changeByteToUInt(data,pos) ;			// 8 byte
			_header.crc_code = changeByteToUInt(data,pos) ;			// 12 byte

			LogUtil.d("csres_segment", "header mask:"+_header.mask+" ver:"+_header.ver+" id_:"+_header.id_+" record_count:"+_header.record_count+" filesize:"+_header.filesize+" crc_code:"+_header.crc_code+"["+Long.toString(_header.crc_code, 16)+"]") ;
			//check filesize
			if(_header.filesize != l ){
				//file size not equal.
				LogUtil.d("csres_segment", "file size mismatch") ;
				return false  ;
			}
			
			// Both the size and CRC checks run before any output is written, so a damaged segment
			// file creates no files.
			if(_header.crc_code != calc_craccode){
				//file crc mismatch.
				LogUtil.d("csres_segment", "file crc mismatch["+calc_craccode+","+_header.crc_code+"]") ;
				return false  ;
			}
			
			//resegmentation
			for(int i=0; i<_header.record_count; i++){
				record_ rec = new record_() ;
				byte[] bsrc = data ;
				// The path field takes 128 bytes and 20 bytes of numbers follow, so without
				// leading zero bytes in the path field the slice starts 148 bytes after the
				// descriptor.
				rec.base_path = changeByteToString(bsrc,128,pos) ;
				rec.base_size = changeByteToUInt(bsrc,pos) ;
				rec.base_crc = changeByteToUInt(bsrc,pos) ;
				rec.length = changeByteToUInt(bsrc,pos) ;
				rec.offset = changeByteToUInt(bsrc,pos) ;
				// eof is 1 only on the record carrying the last slice of its original file.
				rec.eof = changeByteToUChar(bsrc,pos) ;
				rec.reserve[0] = changeByteToUChar(bsrc,pos) ;
				rec.reserve[1] = changeByteToUChar(bsrc,pos) ;
				rec.reserve[2] = changeByteToUChar(bsrc,pos) ;
				LogUtil.d("csres_segment", "record["+pos[0]+"] base_path:"+rec.base_path+" base_size:"+rec.base_size+" base_crc:"+rec.base_crc+" length:"+rec.length+" offset:"+rec.offset+" eof:"+rec.eof+" reserve["+rec.reserve[0]+","+rec.reserve[1]+","+rec.reserve[2]+"]") ;
				
				_records.add(rec) ;
				
				//copy array
				byte[] d = new byte[(int)rec.length] ;
				// Copies the slice out of the whole-file buffer; a length running past the array
				// end throws and is caught below as a failure.
				for(int x=0; x<rec.length; x++){
					d[x] = data[pos[0]+x] ;
				}
				// Moving past the slice leaves pos at the next record's descriptor.
				pos[0] += rec.length ;
				
				//output
				String opath = outdir+"/"+rec.base_path ;
				// Rejects a base_path such as ../x that would resolve outside outdir.
				if(!isInsideDir(outdir, opath)){
					LogUtil.d("csres_segment", "base_path outside outdir:"+rec.base_path) ;
					try{bufferin.close() ;fin.close() ;}catch(Exception e){}
					return false ;
				}
				// Files already written by earlier records stay on disk when a later record fails.
				if(resegmentation_output(rec,d,opath,isDirCreate) == false){
					try{bufferin.close() ;fin.close() ;}catch(Exception e){}
					return false ;
				}	
				
				//last segment of the file: check the CRC of the rebuilt file
				if(rec.eof==1){

					// The CRC covers the whole rebuilt file on disk, including slices written by
					// loads of earlier segment files, and is compared with this record's base_crc.
					CheckedInputStream cin2 = new CheckedInputStream(
							new FileInputStream(opath), new CRC32()) ;

					byte[] buffer = new byte[BUFFER_SIZE] ;
					while (cin2.read(buffer) >= 0);
		        	long file_crac = cin2.getChecksum().getValue() ;
		        	cin2.close() ;
		        	
		        	if(rec.base_crc != file_crac){
						LogUtil.d("csres_segment", "base crc mismatch["+rec.base_crc+","+file_crac+"]") ;
		        		return false ;
					}
				}
			}
		}catch(Exception e){
			Log.e("csres",e.getMessage()) ;
			try{fin.close() ;}catch(Exception e2){}
			return false ;
		}finally{
			try{fin.close() ;}catch(Exception e2){}
		}
		return true ;
	}

	

	
	
	/**
	 * nodeに指定された領域のファイルのみをリロードする。
	 * @param node nodeクラス。
	 * @param path 分割ファイルのフルパス。
	 * @param outdir アウトプットFolder。
	 * @param isDirCreate 出力処理に渡すフラグ。
	 * @return 成功したらtrue。
	 */
	public boolean resegmentation_load(node node, String path, String outdir, boolean isDirCreate){
		
		// Same format and checks as the other overload, plus a check that the segment ID lies
		// within the node's segment range, and it writes only the records whose base_path equals
		// the node's path.
		LogUtil.d("csres_segment", "resegmentation_load path:"+path+" outdir:"+outdir) ;
		File file = new File(path) ;
		FileInputStream fin = null ;
		CheckedInputStream cin = null ;
		long l = file.length() ;
		long calc_craccode = 0 ;
		
		//CRC of everything after the 16-byte header
		try{
			fin = new FileInputStream(file) ;
			fin.skip(16);
		
			cin = new CheckedInputStream(fin, new CRC32()) ;
        	byte[] buffer = new byte[BUFFER_SIZE] ;

        	while (cin.read(buffer) >= 0);
        	calc_craccode = cin.getChecksum().getValue() ;
		}catch(Exception e){
			return false ;
		}finally{
			try{fin.close() ; cin.close() ;}catch(Exception e){}
		}
		if(calc_craccode == 0){
			return false ;
		}
        	
		header tmp_segheader = new header();
		byte[] data = new byte[(int)file.length()];
		fin = null ;
		
		
		//read whole file
		try{
			fin = new FileInputStream(file) ;
			BufferedInputStream bufferin = new BufferedInputStream(fin) ;
			int len = 0 ;
			for(len = bufferin.read(data); len != -1; len = bufferin.read(data)); 

			int pos [] = {0} ;
			_header.mask = changeByteToUChar(data,pos) ;		// 0 byte
			_header.ver = changeByteToUChar(data,pos) ;// 1 byte
			_header.id_ = changeByteToUShort(data,pos) ;		// 2 byte
			_header.record_count = changeByteToUInt(data,pos) ;		// 4 byte
			_header.filesize = changeByteToUInt(data,pos) ;			// 8 byte
			_header.crc_code = changeByteToUInt(data,pos) ;			// 12 byte

			LogUtil.d("csres_segment", "header mask:"+_header.mask+" ver:"+_header.ver+" id_:"+_header.id_+" record_count:"+_header.record_count+" filesize:"+_header.filesize+" crc_code:"+_header.crc_code+"["+Long.toString(_header.crc_code, 16)+"]") ;
			//check id
			if( node != null &&
					(_header.id_ < node.segment_begin() ||
					_header.id_ > node.segment_end() ) ){
				//id out of the node's range.
				return false  ;
			}
			
			//check size
			if(_header.filesize != l ){
				//file size not equal.
				return false  ;
			}
			
			if(_header.crc_code != calc_craccode){
				//file crc mismatch.
				return false  ;
			}
			
			//get node base path
			String nodepath = "" ;
			if(node != null){
				node tmpnode = node ;
				// Walks up to the root, prepending each name, so the root's own name is left out;
				// e.g. root, a, b.txt gives a/b.txt.
				while(tmpnode.parent()!=null){
					nodepath = tmpnode.name()+((nodepath != "")?"/"+nodepath:nodepath) ;
					
					tmpnode = tmpnode.parent() ;
					LogUtil.d("csres_segment", "nodepath:"+nodepath) ;
				}
			}

			//resegmentation
			for(int i=0; i<_header.record_count; i++){
				record_ rec = new record_() ;
				byte[] bsrc = data ;
				rec.base_path = changeByteToString(bsrc,128,pos) ;
				rec.base_size = changeByteToUInt(bsrc,pos) ;
				rec.base_crc = changeByteToUInt(bsrc,pos) ;
				rec.length = changeByteToUInt(bsrc,pos) ;
				rec.offset = changeByteToUInt(bsrc,pos) ;
				rec.eof = changeByteToUChar(bsrc,pos) ;
				rec.reserve[0] = changeByteToUChar(bsrc,pos) ;
				rec.reserve[1] = changeByteToUChar(bsrc,pos) ;
				rec.reserve[2] = changeByteToUChar(bsrc,pos) ;
				
				// Records are added before the path filter, so _records also holds the skipped
				// ones.
				_records.add(rec) ;
				
				//skip records outside the node's path
				if(node != null){
					LogUtil.d("csres_segment", "node_path:"+nodepath+" base_path:"+rec.base_path) ;
					if(nodepath.equals(rec.base_path) == false ){
						// A skipped record still has to move pos past its slice to reach the next
						// descriptor.
						pos[0] += rec.length ;
						continue ;
					}
				}
				//copy array
				byte[] d = new byte[(int)rec.length] ;
				for(int x=0; x<rec.length; x++){
					d[x] = data[pos[0]+x] ;
				}
				pos[0] += rec.length ;
				
				//output
				String opath = outdir+"/"+rec.base_path ;
				if(!isInsideDir(outdir, opath)){
					LogUtil.d("csres_segment", "base_path outside outdir:"+rec.base_path) ;
					try{bufferin.close() ;fin.close() ;}catch(Exception e){}
					return false ;
				}
				if(resegmentation_output(rec,d,opath,isDirCreate) == false){
					try{bufferin.close() ;fin.close() ;}catch(Exception e){}
					return false ;
				}	
				
				//last segment of the file: check the CRC of the rebuilt file
				if(rec.eof==1){

					CheckedInputStream cin2 = new CheckedInputStream(
							new FileInputStream(opath), new CRC32()) ;

					byte[] buffer = new byte[BUFFER_SIZE] ;
					while (cin2.read(buffer) >= 0);
		        	long file_crac = cin2.getChecksum().getValue() ;
		        	cin2.close() ;
		        	
		        	if(rec.base_crc != file_crac){
		        		return false ;
					}
				}
			}
		}catch(Exception e){
			Log.e("csres",e.getMessage()) ;
			try{fin.close() ;}catch(Exception e2){}
			return false ;
		}finally{
			try{fin.close() ;}catch(Exception e2){}
		}
		return true ;
	}
	
	
	
	
	
	/**
	 * Compares canonical paths so .. and symbolic links are resolved before the prefix test; an
	 * IOException from canonicalization reaches the caller's catch and fails the load.
	 */
	private static boolean isInsideDir(String dir, String target) throws IOException {
		String base = new File(dir + "/").getCanonicalPath() ;
		String dest = new File(target).getCanonicalPath() ;
		// The trailing separator stops a sibling such as out2 from counting as inside out.
		if(!base.endsWith(File.separator)){
			base += File.separator ;
		}
		return dest.startsWith(base) ;
	}

	private boolean resegmentation_output(record_ record, byte[] data, String outpath, boolean isDirCreate ){
		File out = new File(outpath) ;
		LogUtil.d("csres_segment_output", "file name:"+out.getName()+" exsit:"+out.exists()+" canRead:"+out.canRead()) ;
		
		// A slice at a non-zero offset is valid only when the file already holds exactly the bytes
		// before it, e.g. offset 1000 needs a 1000-byte file; otherwise the partial file is
		// deleted.
		if(record.offset > 0 && record.offset != out.length()){
			//file may be broken. delete and return false.
			LogUtil.d("csres_segment_output", "offset("+record.offset+") != file length("+out.length()+")") ;
			out.delete() ;
			return false ;
		}
		
		FileOutputStream fout ;
		
		// Offset 0 starts the file afresh, truncating any existing one; later slices append.
		if(record.offset == 0){
			try{
				// Parent directories are created whenever the output file does not exist yet.
				if(!out.exists()) {
					new File(out.getParent()).mkdirs();
				}
				fout = new FileOutputStream(outpath,false) ; 
			}catch(Exception e){
				LogUtil.e("csres_segment",e.getMessage()) ;
				return false ;
			}
		}else{
			try{
				fout = new FileOutputStream(outpath,true);
			}catch(Exception e){
				LogUtil.e("csres_segment",e.getMessage()) ;
				return false ;
			}
		}
		
		try{
			fout.write(data) ;
		}catch(Exception e){
			LogUtil.e("csres_segment_output",e.getMessage()) ;
			return false ;
		} finally {
			try{fout.close() ;}catch(Exception e){}
		}
		
		return true ;
	}


	/**
	 * Reads one byte as 0 to 255, e.g. -1 becomes 255; unlike the wider readers it has no bounds
	 * check, so reading past the end throws.
	 */
	private int changeByteToUChar( byte[] source, int pos[]){

		int c = (int)source[pos[0]] ;
		pos[0] += 1 ;
		if (c  < 0){
			return 256 + c ;
		}else{

			return c ;
		}
	}

	/**
	 * Reads two bytes big-endian, e.g. 01 02 gives 258; with fewer than two bytes left it returns
	 * 0 without moving pos.
	 */
	private int changeByteToUShort( byte[] source, int pos[]){

		//check pos
		if(source.length <= pos[0]+1)
			return 0;
		
		int f = (int)source[pos[0]] ;
		int l = (int)source[pos[0]+1] ;
		
		pos[0] += 2 ;

		if (f < 0){

			f += 256 ;
		}
		if (l < 0){

			l += 256 ;
		}

		return f << 8 | l ;
	}

	/**
	 * Reads four bytes big-endian into a long so values above 2^31 stay positive, e.g. FF FF FF FF
	 * gives 4294967295; with fewer than four bytes left it returns 0 and leaves pos unchanged.
	 */
	private long changeByteToUInt(byte[] source, int pos[]){

		//source data size check
		if(source.length <= pos[0]+3)
			return 0;
	
		long f = source[pos[0]] ;
		long fm = source[pos[0]+1] ;
		long lm = source[pos[0]+2] ;
		long l = source[pos[0]+3] ;

		pos[0] += 4 ;

		if (f < 0){

			f += 256 ;
		}
		if (fm < 0){

			fm += 256 ;
		}
		if (lm < 0){

			lm += 256 ;
		}
		if (l < 0){

			l += 256 ;
		}

		return f << 24 | fm << 16 | lm << 8 | l ;
	}


	/**
	 * Reads a zero-terminated string from a fixed-size field, casting each byte directly to a
	 * char.
	 */
	private String changeByteToString( byte[] source, int length, int pos[]) {

		if( source == null){

			return "" ;
		}

		if( (length <= 0) || source.length < length || pos[0] < 0 || source.length < pos[0])
			return "";

		char[] d = new char[length] ;

		int step = 0 ;		// leading zero bytes skipped before the first character
		int start_flag = 0 ;// set once a non-zero byte has been read; the next zero ends the string
		StringBuffer str = new StringBuffer() ;
		for(int i = 0; i < length; i++){
			// A zero before any character is skipped and counted in step, and i is held back so up
			// to length characters can still be read; a zero after a character ends the string.
			if (source[pos[0] + i + step] == 0){
				if(start_flag != 0){
					break ;
				}
				step++ ;
				i-- ;
				continue ;
			}
			start_flag = 1;
			d[i] = (char)source[pos[0] + i +step] ; 
			str.append(d[i]) ;
 		}
		
		// pos moves past the whole field plus any skipped leading zeros; e.g. a 128-byte field
		// holding a/b moves pos by 128.
		pos[0] += length + step ;

		return str.toString();
		

	}

	public void dump() {
		
	}

	/**
	 * Fields are ints and longs so they can hold the unsigned values read from the file.
	 */
	public static class header {
		public int mask ;// header mask.
		public int ver ;// ファイルの版。
		public int id_ ;// segment ID (0-65535)。
		public long record_count ;// recordsの数。
		public long filesize ;// ファイル全体のsize。
		public long crc_code ;// header以外の内容（records だけ）のCRC Code。
	}

	public static class record_ {
		public String base_path ;// 出力先の相対パス（128バイト）。
		public long base_size ;// 元ファイルのサイズ
		public long base_crc ;// 元ファイルのCRC値
		public long length ;// 今回のrecordに含まれているデータのサイズ。
		public long offset ;// 元ファイル内部のオフセット値
		public int eof ;// 1なら元ファイルの最後の分割セグメント
		public int [] reserve = new int[3] ;// 予約。
	}

}
