/*
 * A process-wide Observable singleton. Before each notification, it appends the cached items of
 * the running application listener, if it is an AnalyticsTracker, to that tracker's pending items.
 * The changed flag is set before every broadcast, so each notifyObservers call reaches the
 * observers.
 */
package com.elrotro.mgarden.bookshelf;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.elrotro.mgarden.app.AnalyticsTracker;

import java.util.Observable;
import java.util.Observer;

public class PendingItemsNotifier extends Observable {
	
	private static PendingItemsNotifier instance;
	
	private PendingItemsNotifier() {
		// Observable only notifies while its changed flag is set, and notifyObservers clears it.
		setChanged();
	}
	
	/**
	 * 单例
	 */
	public static PendingItemsNotifier getInstance() {
		// Creation is lazy and guarded by the class lock, so concurrent first calls share one
		// instance.
		synchronized (PendingItemsNotifier.class) {
			if (instance == null) {
				instance = new PendingItemsNotifier();
			}
		}
		return instance;
	}
	
	/**
	 * 先合并待处理项，再通知观察者
	 */
	@Override
	public void notifyObservers() {
		mergePendingItems();
		// super.notifyObservers clears the changed flag, so it is set again here to make every
		// call deliver.
		setChanged();
		super.notifyObservers();
	}
	
	public static void mergePendingItems() {
		try {
			if (Gdx.app != null) {
				ApplicationListener caller = Gdx.app.getApplicationListener();
				if (caller != null && caller instanceof AnalyticsTracker) {
					((AnalyticsTracker) caller).getPendingItems().addAll(((AnalyticsTracker) caller).getCachedItems());
				}
			}
		} catch (Exception e) {
			// Failures are only printed, so the notification still goes out after a failed merge.
			e.printStackTrace();
		}
	}
	
	/**
	 * 注册观察者 需要利用 线程锁 来实现一致性
	 */
	@Override
	public synchronized void addObserver(Observer o) {
		super.addObserver(o);
	}
	
	/**
	 * 删除观察者
	 */
	@Override
	public synchronized void deleteObserver(Observer o) {
		super.deleteObserver(o);
	}
	
}
