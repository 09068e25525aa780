/*
 * One-slot handoff between threads: put waits while the slot is full, and take waits while it is
 * empty. Each notifies all waiters after changing the slot, all under this object's monitor, so
 * the other side is woken even when several threads wait on each side.
 */
package com.fenbenia.fc;

public class SingleObjectFIFO<E> {

	/**
	 * null means empty, so putting null leaves the slot empty.
	 */
	private E queue;

	private synchronized boolean isEmpty() {
		if (queue == null) {
			return true;
		} else {
			return false;
		}
	}

	private synchronized boolean isFull() {
		if (queue != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 値をセットする。他のスレッドで読み込み待ちの場合、notifyAllで通知する
	 */
	public synchronized void put(final E obj) throws InterruptedException {

		this.waitWhileFull(); // すでにある場合、読み込まれるまで待つ

		this.queue = obj;
		notifyAll(); // 他のスレッドでこの配列の読込待ちの場合開放される
	}

	/**
	 * 値を取得する。値がない場合、指定ミリ秒でタイムアウトしInterruptedExceptionを投げる
	 */
	public synchronized E take(final long timeout) throws InterruptedException {

		// A timeout of 0 waits without limit. Running out of time raises the same
		// InterruptedException as a real interrupt.
		if (this.waitWhileEmpty(timeout)) { // 値が無い場合待つ TimeOutなら終了
			throw new InterruptedException();
		}
		final E obj = this.queue;
		this.queue = null;
		notifyAll(); // 他のスレッドでこの配列の書き込み待ちの場合開放される
		return obj;
	}

	private synchronized boolean waitWhileEmpty(final long msTimeout)
			throws InterruptedException {
		if (msTimeout == 0L) {
			waitWhileEmpty(); // msTimeoutが0ならば、値待ち
			return false;
		} else {
			long endTime = System.currentTimeMillis() + msTimeout;
			long msRemaining = msTimeout;
			// The remaining time is recomputed after each wake-up, so early wake-ups do not
			// lengthen the total wait.
			while (isEmpty() && msRemaining > 0L) {
				wait(msRemaining);
				msRemaining = endTime - System.currentTimeMillis();
			}
			return isEmpty();
		}
	}

	private synchronized void waitWhileEmpty() throws InterruptedException {
		while (isEmpty()) {
			wait();
		}
	}

	private synchronized void waitWhileFull() throws InterruptedException {
		while (isFull()) {
			wait();
		}
	}

}
