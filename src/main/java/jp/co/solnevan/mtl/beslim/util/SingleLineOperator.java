/*
 * Runs queued operations one at a time on one background worker thread, reached through a lazily
 * created singleton. leave enqueues a task and starts a worker if none is alive. The worker drains
 * the queue and exits once it finds the queue empty. A delayed task goes to a Timer, which later
 * re-enqueues the operation with no delay.
 */
package jp.co.solnevan.mtl.beslim.util;

import java.util.Iterator;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 単一のスレッドで処理させたい場合に使用
 * UIスレッドとは別スレッドで処理される
 *
 */
public class SingleLineOperator {
	private static SingleLineOperator instance;
	private static final Object syncInstance = new Object();

	private static final Object syncThread = new Object();
	private static final Object syncQueue  = new Object();
	private WorkerThread workerThread;

	private Queue<Task> queue = new LinkedBlockingQueue<Task>();

	protected SingleLineOperator(){

	}

	public static SingleLineOperator getInstance(){
		synchronized (syncInstance) {
			if(instance == null){
				instance = new SingleLineOperator();
			}
			return instance;
		}
	}

	/**
	 * スレッドが終了している場合は生き返らせる
	 */
	private void reviveThread(){
		synchronized (syncThread) {
			// A worker that found the queue empty clears workerThread inside the same syncThread
			// block as its last poll. So a task added after that poll always sees null here and
			// gets a new worker, and a task added before it is still picked up by the old one.
			if(workerThread == null || !workerThread.isAlive()){
				// 終了状態の場合当然ダメ
				workerThread = new WorkerThread();
				try{
					workerThread.start();
				}catch(IllegalStateException e){
				}
			}
		}
	}

	/**
	 * 遅延なしの場合
	 * @see #leave(jp.co.solnevan.mtl.beslim.util.SingleLineOperator.Operation, long)
	 */
	public void leave(Operation operation){
		leave(operation, 0);
	}

	/**
	 * キューにオペレーションを追加する
	 */
	public void leave(Operation operation, long delay){
		synchronized (syncQueue) {
			// 要素を積む
			Task t = new Task(operation, delay);
			queue.add(t);
		}
		reviveThread();
	}

	/**
	 * 登録済みのタスクを削除する
	 * @param operation
	 */
	public void cancel(Operation operation){
		synchronized (syncQueue) {
			Iterator<Task> ite = queue.iterator();
			while(ite.hasNext()){
				// Removes every queued task whose operation equals the given one. A delayed task
				// already handed to its Timer is no longer in the queue, so it is not removed.
				if(ite.next().operation.equals(operation)){
					ite.remove();
				}
			}
		}
	}

	/**
	 * 処理を中止する
	 */
	public void cancel(){
		synchronized (syncQueue) {
			queue.clear();
		}

		// Interrupting only sets the worker's interrupt flag, so an operation that is running goes
		// on unless it reacts to that flag.
		synchronized (syncThread) {
			if(workerThread != null && workerThread.isAlive()){
				workerThread.interrupt();
			}
		}
	}

	/**
	 * オペレーションを行うスレッド
	 */
	private class WorkerThread extends Thread{
		@Override
		public void run(){
			while(true){
				Task t;
				synchronized (syncThread) {
					synchronized (syncQueue) {
						// キューが空になるまで適用させる
						t = queue.poll();
					}

					// キューが空なら終了
					if(t == null){
						if(workerThread == this){
							workerThread = null;
						}
						break;
					}
				}

				if(t.operation != null){
					// delayの有無でタイマーを使用するか否かが異なる
					if(0 == t.delay){
						t.operation.operate();
					} else {
						// 遅延ありの場合はタイマーで
						new Timer().schedule(new TimerTask() {

							@Override
							public void run() {
								// 別スレッドで登録すれば良いだけ
								leave(t.operation);
							}
						}, t.delay);
					}
				}
			}
		}
	}

	private class Task {
		Operation operation;
		long delay;

		public Task(Operation operation, long delay){
			this.operation = operation;
			this.delay = delay;
		}
	}

	public interface Operation {
		void operate();
	}
}
