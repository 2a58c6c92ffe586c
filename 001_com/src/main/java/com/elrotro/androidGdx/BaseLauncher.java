/*
 * Abstract base that starts the game for an AndroidApplication and keeps per-class study records.
 * The constructor reads launch settings from the intent, configures the shared AndroidEvent and
 * its mode, and starts the game from initGame; in product mode it also opens the class database.
 * It registers itself as the instance that get() returns. The activity forwards lifecycle, back
 * key and touch calls here: onResume and onPause track study time, and finish saves time, scores,
 * experience and coins through updateData. onDestroy clears the instance, so get() returns null
 * from then on.
 */
package com.elrotro.androidGdx;

import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;

import cn.mirato.algorithm.AlgorithmOfPraise;
import cn.mirato.algorithm.DbUtil;
import cn.mirato.debug.Debug;
import cn.mirato.debug.OnGestureAdapter;
import cn.mirato.utils.BaseGame;
import cn.mirato.utils.BaseScreen;

import com.mirato.bean.AlgorithmSysBean;
import com.mirato.bean.RecClassBean;
import com.mirato.bean.ScheduleClassBean;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Locale;

public abstract class BaseLauncher {
	private static BaseLauncher instance;
	protected AndroidApplication app;
	protected AndroidEvent event;
	protected AndroidApplicationConfiguration config;
	private GestureDetector detector;
	
	/**
	 * Order matters: intent data must be read before event.init and setMode use classId, uid and
	 * userType, and setMode must run before initDb, which only acts in product mode.
	 */
	public BaseLauncher(AndroidApplication app) {
		this.app = app;
		instance = this;
		AndroidSpeech.init(new AndroidSpeech(app));
		getIntentData();
		event = new AndroidEvent();
		event.init(1423.0F,800.0F, classId);
		event.setUid(uid);
		event.setAbsPath(absPath);
		event.setPyLevel(pyLevel);
		setMode();
		config = new AndroidApplicationConfiguration();
		config.numSamples = 2;
		// A three-finger scroll moving down by more than 20 px per step opens the debug panel
		// outside market and product modes; exceptions, e.g. from Debug.get() before it exists,
		// are only logged.
		detector = new GestureDetector(app, new OnGestureAdapter() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				try {
					if (!event.isMarket() && !event.isProduct()) {
						if (e2.getPointerCount() == 3) {
							if (distanceY < -20) {
								return Debug.get().show();
							}
						}
					}
				} catch (Exception e) {
					Log.w("debug", "debug == null");
				}
				return false;
			}
		});
		app.initialize(initGame(),config);
		initDb();
		
		if(!event.isMarket() && !event.isProduct()){
			Debug.init(app);
		}
		
		MobclickAgent.setScenarioType(app, MobclickAgent.EScenarioType.E_UM_GAME);
		
	}
	
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return detector.onTouchEvent(ev);
	}
	
	/**
	 * Base rewards read from the intent, which initDb copies into algorithmSysBean.
	 */
	protected int baseCoin;
	protected int baseCountExp;
	protected int baseScoreExp;
	protected int baseTimeExp;
	protected int userType;
	protected String absPath;
	protected int pyLevel;
	
	private void getIntentData() {
		Intent i = app.getIntent();
		// Without extras none of these fields are set, leaving them null or zero.
		if(i != null && i.getExtras() != null){
			classId = i.getStringExtra("classId");
			uid = i.getStringExtra("uid");
			baseCoin=i.getIntExtra("sp_base_number_coin", 100);
			baseCountExp=i.getIntExtra("sp_base_number_count", 50);
			baseTimeExp=i.getIntExtra("sp_base_number_time", 10);
			baseScoreExp=i.getIntExtra("sp_base_number_score", 10);
			userType = i.getIntExtra("userType", -1);
			// userType is inferred only when it is absent: an empty uid gives 1, a 9-character uid
			// starting with "21", such as "210000001", gives 2, and anything else stays -1.
			if(userType == -1){
				if(isEmpty(uid)){
					userType = 1;
				}else if(uid.length()==9 && uid.startsWith("21")){
					userType = 2;
				}
			}
			absPath = i.getStringExtra("classPath");
			// The fallback data path ends with a separator: the external files dir when storage is
			// mounted, otherwise the internal files dir.
			if(isEmpty(absPath)){
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					absPath = app.getExternalFilesDir(null).getAbsolutePath()+File.separator;
				}else{
					absPath = app.getFilesDir().getAbsolutePath()+File.separator;
				}
			}
			pyLevel = i.getIntExtra("pyLevel", -1);
		}
	}
	
	protected DbUtil dbUtil;
	protected String classId;
	protected String uid;
	protected long startTime;
	protected long studyTime;
	private AlgorithmSysBean algorithmSysBean;
	protected ScheduleClassBean scheduleClassBean;
	protected RecClassBean recClassBean;
	
	protected void initDb() {
		if(event.isProduct()){
			startTime = System.currentTimeMillis();
			// Locale.ENGLISH keeps upper-casing independent of the device locale, e.g. of the
			// Turkish dotted i.
			dbUtil = new DbUtil(app,classId.toUpperCase(Locale.ENGLISH));
			algorithmSysBean = dbUtil.getAlgorithmSysBean();
			recClassBean = new RecClassBean();
			scheduleClassBean = dbUtil.getScheduleClassBean(uid);
			recClassBean.setUid(uid);
			recClassBean.setClassId(event.getClassId().toUpperCase(Locale.ENGLISH));
			recClassBean.setClsStartTime(startTime);
			event.setScheduleClassBean(scheduleClassBean);
			event.setRecClassBean(recClassBean);
			// Intent values override the database ones: coin, count, score and time experience,
			// with defaults 100, 50, 10 and 10.
			algorithmSysBean.setCoin(baseCoin);
			algorithmSysBean.setTimesExp(baseCountExp);
			algorithmSysBean.setScoreExp(baseScoreExp);
			algorithmSysBean.setTimeExp(baseTimeExp);
		}
	}
	
	protected void setMode() {
		//----------------------切换模式---------------------------------//
		event.setSuperUser(userType==0||userType==2);
		event.setTeacher(userType==2);
		// An empty uid means market mode; otherwise it is product mode, with MTOS when the package
		// name contains classId, ignoring case.
		if(isEmpty(uid)){
			Log.d("启动模式", ">>>>>市场模式<<<<<");
			event.setMarket(true);//是否是市场模式
			event.setProduct(false);//是否产品版本
			event.setMTOS(false);//是产品版本时是否MTOS
		}else if(app.getPackageName().toLowerCase().contains(classId.toLowerCase())){
			Log.d("启动模式", ">>>>>麦宝模式<<<<<");
			event.setMarket(false);//是否是市场模式
			event.setProduct(true);//是否产品版本
			event.setMTOS(true);//是产品版本时是否MTOS
		}else{
			Log.d("启动模式", ">>>>>App模式<<<<<");
			event.setMarket(false);//是否是市场模式
			event.setProduct(true);//是否产品版本
			event.setMTOS(false);//是产品版本时是否MTOS
		}
	}
	
	protected abstract BaseGame initGame();
	
	public void onResume() {
		MobclickAgent.onResume(app);
		// Time is counted per foreground span: onResume sets startTime and onPause adds the
		// elapsed part, e.g. a resume at 1000 ms and a pause at 61000 ms add 60000 ms.
		startTime = System.currentTimeMillis();
		if (BaseScreen.getScreen() != null && BaseScreen.getScreen().currentChapter() != null) {
			BaseScreen.getScreen().currentChapter().onResume();
		}
	}
	
	public void onPause() {
		MobclickAgent.onPause(app);
		wake(false);
		studyTime += System.currentTimeMillis() - startTime;
		if (BaseScreen.getScreen() != null && BaseScreen.getScreen().currentChapter()!=null) BaseScreen.getScreen().currentChapter().onPause();
	}
	
	public void onBackPressed() {
		if (BaseScreen.getScreen() != null) BaseScreen.getScreen().onBack(false);
	}
	
	public void finish() {
		System.out.println("BaseLauncher finish");
		updateData();
	}
	
	public void onDestroy() {
		System.out.println("BaseLauncher onDestroy");
		wake(false);
		if(dbUtil != null) dbUtil.dispose();
		instance = null;
	}
	
	private void updateData() {
		System.out.println("isProduct=="+event.isProduct()+"==="+(dbUtil==null));
		// Only product mode with an open database writes records.
		if(!event.isProduct() || dbUtil == null){
			return;
		}
		long endTime = System.currentTimeMillis();
		studyTime += endTime-startTime;
		// A startTime below 1000 means it was never set; in that case, or when studyTime exceeds
		// 24 hours, the session becomes the 30 minutes ending now, so studyTime is 1,800,000 ms.
		if (startTime < 1000L || studyTime > 24L * 3600L * 1000L) {
			startTime = endTime - 30L * 60L * 1000L;
			studyTime = endTime - startTime;
			if(BaseGame.EVENT.isProduct()){
				recClassBean.setClsStartTime(startTime);
			}
		}
		recClassBean.setClsStudyTime(studyTime);
		recClassBean.setClsEndTime(endTime);
		scheduleClassBean = event.getScheduleClassBean();
		System.out.println("isPlay=="+event.isPlay()+"==="+"allComplete=="+dbUtil.allChapterComplete(event.getClassId().toUpperCase(Locale.ENGLISH),uid));
		// Total time and completion count only rise for a played session in which every chapter is
		// complete.
		if(event.isPlay() && dbUtil.allChapterComplete(event.getClassId().toUpperCase(Locale.ENGLISH),uid)){
			scheduleClassBean.setClsTotalTime(scheduleClassBean.getClsTotalTime()+studyTime);// 增加课程总耗时
			scheduleClassBean.setClsTotalTimes(scheduleClassBean.getClsTotalTimes()+1);// 增加课程完成次数
		}
		//比较新老成绩，取高值
		scheduleClassBean.setClsScoreAvg(
				Math.max(
						scheduleClassBean.getClsScoreAvg(),
						dbUtil.getClsAvgScore(uid)
						)
				);
		// MTOS asks the database for the lock state; other modes mark the class complete (1) when
		// all chapters are done, else 0.
		if(event.isMTOS()){
			int isComp = dbUtil.queryClassLock(scheduleClassBean);
			scheduleClassBean.setClsIsComp(isComp);
		}else{
			scheduleClassBean.setClsIsComp(dbUtil.allChapterComplete(event.getClassId().toUpperCase(Locale.ENGLISH),uid)?1:0);
		}
		//课程总经验-课程体验经验体系
		scheduleClassBean.setClsTotalExp(
			algorithmSysBean.getScoreExp()*algorithmSysBean.getScoreUpper() +
			algorithmSysBean.getTimeExp()*algorithmSysBean.getTimeUpper() +
			algorithmSysBean.getTimesExp()*algorithmSysBean.getTimesUpper()
		);
		//当前自定义经验
		int exp = AlgorithmOfPraise.getInstance(app,event.getClassId().toUpperCase(Locale.ENGLISH)).getCurrentTotalExp(scheduleClassBean);
		// The total experience set above sums each experience rate times its upper limit, e.g.
		// rates 10, 10, 50 with upper limits 5, 3, 2 give 10*5 + 10*3 + 50*2 = 180.
		scheduleClassBean.setClsCurrentTotalExp(exp);
		//解锁自定义经验
		exp = AlgorithmOfPraise.getInstance(app,event.getClassId().toUpperCase(Locale.ENGLISH)).getUnLockExp(scheduleClassBean);
		scheduleClassBean.setClsUnlockExp(exp);
		//获取可训练金币数
		int coin = dbUtil.getClsCanGetCoin(uid);
		scheduleClassBean.setClsCanGetCoin(coin);
		// Both beans are written last, after every field above has been filled in.
		dbUtil.update(scheduleClassBean);
		dbUtil.update(recClassBean);
	}
	
	private boolean isEmpty(String str){
		// The strings "null" and "<null>" count as empty too.
		return str==null || str.length()==0 || str.equals("null") || str.equals("<null>");
	}
	
	public static final BaseLauncher get(){
		return instance;
	}
	
	public void wake(final boolean on) {
		// Window flags are changed on the UI thread, so this can be called from the render thread.
		app.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (on) {
					BaseLauncher.this.app.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				} else {
					BaseLauncher.this.app.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		});
	}

	public AndroidApplication app() {
		return app;
	}
	
	
}
