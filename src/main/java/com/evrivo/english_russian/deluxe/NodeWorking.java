/*
 * Keeps static progress counters and a running average of chunks processed per second.
 * setChunksToGo stores the count and notifies TranslationThread, and analizWorking folds one rate
 * sample into the average, weighted by the samples already taken.
 */
package com.evrivo.english_russian.deluxe;

import android.os.Handler;

public class NodeWorking{
	private static int chunksToGo = 0;
    private static long timeWorkBegin = 0;
    private static double chunksPerSecond = 0;
    private static long chunksPerSecondWeight = 0;

    private Handler handler = new Handler();

    /**
     * timeWork is the start time in milliseconds; a sample of chunksToGo*1000/elapsed is averaged
     * in only when elapsed time and chunksToGo are both nonzero. E.g. an average of 100 with
     * weight 1 and a sample of 200 gives (100*1+200)/2 = 150 and weight 2. After 30 samples the
     * average stops changing. Always returns true.
     */
    static public boolean analizWorking(long timeWork) {
        timeWorkBegin = timeWork;
        long timeWorkTook = System.currentTimeMillis() - timeWorkBegin;
        if(timeWorkTook>0){
            double tmpChunksPerSecond = getChunksPerSecond();
            long tmpChunksPerSecondWeight = getChunksPerSecondWeight();
            if(timeWorkTook != 0 && chunksToGo != 0) {
                if(tmpChunksPerSecondWeight < 30){
                    setChunksPerSecond( (tmpChunksPerSecond * tmpChunksPerSecondWeight + (chunksToGo * 1000.0 / timeWorkTook)) / (tmpChunksPerSecondWeight + 1) );
                    setChunksPerSecondWeight(tmpChunksPerSecondWeight + 1);
                }
            }
        }
        return true;
    }

    public static synchronized int getChunksToGo() {
		return chunksToGo;
	}
	public static synchronized void setChunksToGo(int chunksToGo) {
		NodeWorking.chunksToGo = chunksToGo;
        TranslationThread.working();
	}
	public static synchronized double getChunksPerSecond() {
		return chunksPerSecond;
	}
	public static synchronized void setChunksPerSecond(double chunksPerSecond) {
		NodeWorking.chunksPerSecond = chunksPerSecond;
	}
	public static synchronized long getChunksPerSecondWeight() {
		return chunksPerSecondWeight;
	}
	public static synchronized void setChunksPerSecondWeight(long chunksPerSecondWeight) {
		NodeWorking.chunksPerSecondWeight = chunksPerSecondWeight;
	}

}
