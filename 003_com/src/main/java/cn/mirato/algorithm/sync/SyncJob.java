package cn.mirato.algorithm.sync;

/**
 * 同步任务的接口。
 */
public interface SyncJob extends Runnable {

}
