/*
 * Keeps only the most recent bytes written, up to a fixed capacity, overwriting the oldest once
 * the array wraps. readBuffer returns the kept bytes oldest first and resets the buffer, while
 * cancel discards them without copying. isHasData reports whether anything was written since the
 * last read or cancel.
 */
package com.tencent.ai.sdk.utils;

/**
 * 声音Buffer循环队列
 *
 */
public class CircleBuffer {
	private byte[] mCacheData;// 循环队列缓冲区Buffer，用于存放内容
	private int mIndex = 0;  // 当前写入位置
	private int mCacheSize = 0;// 缓冲区大小
	private boolean isFull = false; // Buffer是否满标记位
	private boolean isWrite = false;// 是否有数据标记位
	
	/**
	 * CircleBuffer 对象构造方法，初始化循环buffer成员变量
	 * @param length 循环buffer缓冲区大小(Byte)
	 */
	public CircleBuffer(int length) {
		this.mCacheData = new byte[length];
		this.mCacheSize = length;
	}
	
	/**
	 * 往循环buffer写入数据
	 * @param data 输入的二进制声音数据
	 */
	public void writeBuffer(byte[] data) {
		//非空判断
		if (data == null || data.length <= 0) return;
		
		int size = data.length;
		//将data数据写入循环Buffer
		for (int i = 0; i < size; i++) {
			// For a capacity of 4, writing bytes 1 to 6 fills slots 0 to 3, then wraps, leaving
			// [5,6,3,4] with mIndex 2 and isFull set.
			if (this.mIndex < this.mCacheSize) {
				this.mCacheData[this.mIndex] = data[i];
				this.mIndex++;
			} else {
				// 写满后从头覆盖最旧的数据，并标记已满
				this.mIndex = 0;
				this.isFull = true;
				this.mCacheData[this.mIndex] = data[i];
				this.mIndex++;
			}
		}
		
		this.isWrite = true;
	}
	
	/**
	 * 读取循环Buffer内容，对循环Buffer缓冲区初始状态进行恢复
	 * @return 返回循环Buffer中按写入顺序排列的数据
	 */
	public byte[] readBuffer() {
		byte[] temp;// 接收缓冲区数据
		
		// When full, the oldest byte sits at mIndex; in the example above this copies [3,4] and
		// then [5,6], giving 3,4,5,6.
		if (isFull) {
			//如果循环Buffer已经满了
			temp = new byte[mCacheSize];
			//先循环将循环Buffer中第mIndex位开始取值保存到temp缓存中
			System.arraycopy(mCacheData, mIndex, temp, 0, mCacheSize - mIndex);
			//再循环将循环Buffer中0位到第mIndex位内容到temp缓存中
		    System.arraycopy(mCacheData, 0, temp, mCacheSize - mIndex, mIndex);
		} else {
			//如果循环Buffer没有满，buffer的有效长度是mIndex
			temp = new byte[mIndex];
			// Before any wrap only the first mIndex bytes hold data, so the result can be shorter
			// than the capacity or empty.
			System.arraycopy(mCacheData, 0 , temp, 0, mIndex);
		}
		
		// 初始化循环buffer参数
		mIndex = 0;
		isFull = false;
		isWrite = false;
		
		// 返回数据
		return temp;
	}
	
	/**
	 * 判断循环Buffer缓冲区是否有数据
	 * @return 有数据返回true
	 */
	public boolean isHasData() {
		return isWrite;
	}
	
	/**
	 * 重置循环Buffer参数
	 */
	public void cancel() {//重置循环缓冲区
		isFull = false;
		isWrite = false;
		mIndex = 0;
	}
}
