/*
 * Holds one entry of a resource index tree linked by first-child, parent and next-sibling
 * references, and checks the unpacked files on disk against it. check walks a sibling chain and
 * builds each path from the path given by its caller. It recurses into folders when asked and
 * calls stands for each file to compare the size and, optionally, the CRC32. The first mismatch
 * ends the walk.
 */
package net.galrinia.gp.androidsdk.csres;

import java.io.File;
import java.io.FileInputStream;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

/**
 * リソース索引の木(unpack.open_recursiveが組み立てる)。子はchild()、兄弟はnext()で辿る。
 * 親のない最上位のノードは出力先フォルダそのものを表し、パスに名前を含めない(segment.resegmentation_loadと同じ)。
 * 子を持つノードはフォルダ、持たないノードはファイル。
 */
public class node {
	private int _type;
	private String _name = "";
	private int _segment_begin;
	private int _segment_end;
	/**
	 * Expected byte length; a file of any other length fails without being read.
	 */
	private long _size;
	/**
	 * Expected CRC32 value, compared with the checksum computed in stands.
	 */
	private long _crc_code;
	private node _child;
	private node _parent;
	private node _next;

	public node() {
	}

	public void type(int type) { _type = type; }
	public void name(String name) { _name = name; }
	public String name() { return _name; }
	public void segment_begin(int v) { _segment_begin = v; }
	public int segment_begin() { return _segment_begin; }
	public void segment_end(int v) { _segment_end = v; }
	public int segment_end() { return _segment_end; }
	public void size(long size) { _size = size; }
	public void crc_code(long crc) { _crc_code = crc; }
	public void child(node child) { _child = child; }
	public node child() { return _child; }
	public void parent(node parent) { _parent = parent; }
	public node parent() { return _parent; }
	public void next(node next) { _next = next; }
	public node next() { return _next; }

	/**
	 * このノードと後ろの兄弟について、path以下のファイルが無い・サイズ違い・CRC違いの最初のノードを返す。
	 * すべてそろっていればnull。
	 * @param sizeOnly trueならCRCを調べない
	 * @param recursive trueならフォルダの中も調べる
	 */
	public node check(String path, boolean sizeOnly, boolean recursive) {
		for (node n = this; n != null; n = n._next) {
			// A root node reuses path as given, so its own name never enters file paths; for
			// example, with a root at "/data", the child "a.png" is checked at "/data/a.png".
			String p = (n._parent == null) ? path : path + "/" + n._name;
			node broken;
			// A root counts as a folder even with no children, so it is never checked as a file;
			// when recursive is false, folders are skipped rather than searched.
			if (n._child != null || n._parent == null) {
				broken = (recursive && n._child != null) ? n._child.check(p, sizeOnly, true) : null;
			} else {
				broken = n.stands(new File(p), sizeOnly) ? null : n;
			}
			if (broken != null) {
				return broken;
			}
		}
		return null;
	}

	private boolean stands(File file, boolean sizeOnly) {
		// Missing files, directories and size mismatches fail before any read, so the CRC is only
		// computed for files of the right size.
		if (!file.isFile() || file.length() != _size) {
			return false;
		}
		if (sizeOnly) {
			return true;
		}
		try (CheckedInputStream in = new CheckedInputStream(new FileInputStream(file), new CRC32())) {
			byte[] buf = new byte[8192];
			// The read loop only feeds the CRC32; the bytes are discarded.
			while (in.read(buf) >= 0) { }
			return in.getChecksum().getValue() == _crc_code;
		} catch (Exception e) {
			return false;
		}
	}

	/** 索引ファイルのヘッダー(unpack.openが読む) */
	public static class header {
		public int mask;
		public int ver;
		public int segment_count;
		public long filesize;
		public long crc_code;
	}

	/** 索引の1項目(80バイト, unpack.open_recursiveが読む) */
	public static class item {
		public int type;
		public int f_child;
		public int f_next;
		public int reserverd;
		public int segment_begin;
		public int segment_end;
		public String name;
		public long filesize;
		public long crc_code;
	}
}
