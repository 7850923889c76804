/*
 * Static byte-array helpers for slicing, pattern search and little-endian encoding, plus a sleep
 * wrapper and a native socket-type lookup whose library is loaded once when the class initialises.
 */
package com.teldetec.Util;

import android.annotation.SuppressLint;

@SuppressLint("SimpleDateFormat")
public abstract class P2PUtil 
{

	public static final int DEFAULT_TYPE = 0;

	/**
	 * 复制 [start, end) 区间的内容, start > end 时返回空数组
	 */
	public static byte[] copyRange(int start, int end, byte[] array)
	{
		if (start > end)
			return new byte[0];
		
		byte[] to_return = new byte[end - start];
		
		System.arraycopy(array, start, to_return, 0, to_return.length);
		return to_return;
	}

	/**
	 * @param target 被搜索的数组
	 * @param start 内容索引起点
	 * @param model 要查找的模式
	 * @return 返回模式在 start 之后首次出现的位置, 一直不出现 则返回-1
	 */
	public static int indexOf(byte[] target, int start, byte[] model)
	{
		int checkPos = 0;
		// Stops at the last start where model still fits, e.g. target length 5 and model length 2
		// try starts up to 3; an empty model matches at the first start.
		while (start <= target.length - model.length)
		{
			checkPos = 0;
			for (; checkPos < model.length; ++checkPos)
			{
				if ( target[start + checkPos] != model[checkPos] )
				{
					break;
				}
			}

			if (checkPos == model.length)
			{
				return start;
			}
			
			++start;
		}

		return -1;
	}
	
	/**
	 * 将整数转换为 4 字节小端序列
	 */
	public static byte[] toLittleEndianBytes(int src)
	{
		byte[] elements = new byte[4];
	
		// Example: 0x12345678 gives bytes 78 56 34 12; the & 0xFF masks drop the sign bits that
		// the arithmetic shift carries in.
		elements[0] = (byte) (src & (0xFF) );
		elements[1] = (byte) ((src >> 8) & 0xFF);
		elements[2] = (byte) ((src >> 16) & 0xFF);
		elements[3] = (byte) ((src >> 24) & 0xFF);
			
		return elements;
	}
	
	
	public static void sleepMillis(long ms)
	{
		if (ms >= 0)
		{
			long start_time = System.currentTimeMillis();
			
			// An interrupt ends the sleep early and is swallowed, so the call returns without an
			// error.
			try
			{
				Thread.sleep(ms);
			}
			catch(InterruptedException e)
			{
			}
			
			long stop_time = System.currentTimeMillis();
		}
	}
	
	
	/** 由本地库决定套接字类型 */
	public static native int getSocketType(int type);


    static{
        // Runs once at class load; if loading fails the class cannot initialise, so none of its
        // methods can be used.
        System.loadLibrary("native-lib");
    };
}
