/*
 * Holds per-session settings for one class. init derives the class type, whether the content
 * counts as new, and the layout size from a class id. The remaining fields are flags, ids, beans
 * and base reward values filled in through setters. Other code reads it as a shared event object;
 * BaseScreen does so through BaseGame.EVENT to pick extra resource directories and to query
 * chapter completion. The default language is the only value kept outside the object, in
 * BaseGame.SETTINGS.
 */
package cn.mirato.utils;

import com.mirato.bean.RecClassBean;
import com.mirato.bean.ScheduleClassBean;
import com.elrotro.videoPlayer.VideoPlayer;

import java.awt.Desktop;
import java.net.URI;
import java.util.Locale;

public class BaseEvent {
    private boolean isNew;//是否新内容
    /**
     * Layout size used by the content; init keeps the caller's size only for new content and
     * forces 1280 by 800 otherwise.
     */
    private float width;//适配性
    private float height;

    private ClassType classType;//课程类型
    /**
     * Stays -1 until setPyLevel is called; init does not touch it.
     */
    private int pyLevel = -1;//拼音类型
    private String classId;//课程ID

    private boolean isSuperUser;
    private boolean isTeacher;
    private boolean product;
    private boolean market;
    private boolean mtOS;

    private ScheduleClassBean scheduleClassBean;
    private RecClassBean recClassBean;

    private String uid;

    private boolean isPlay = false;

    private String absPath = "";//绝对路径

    private int baseCoin;

    private int baseTimeExp;

    private int baseCountExp;

    private int baseScoreExp;

    /**
     * Expects an id of at least five characters whose tail from index 5 is digits only, since
     * characters 3 and 4 form the type code and the rest is parsed as an int; a shorter id or a
     * non-numeric tail throws. Lower-casing first makes every type check case-insensitive.
     */
    public void init(float width, float height, String classId) {
        classId = classId.toLowerCase(Locale.ENGLISH);
        this.classId = classId;
        String type = classId.substring(3, 5);
        int integer = Integer.parseInt(classId.substring(5));
        // Content is old only when the type code is en, ma, lo or rz and the number is at most 12,
        // 14, 18 or 12 respectively; any other code counts as new, so an id ending in ma14 is old
        // and one ending in ma15 is new.
        isNew = (!type.equals("en") || integer > 12) && (!type.equals("ma") || integer > 14) && (!type.equals("lo") || integer > 18) && (!type.equals("rz") || integer > 12);
        if (isNew) {
            this.width = width;
            this.height = height;
        } else {
            this.width = 1280;
            this.height = 800;
        }

        // Searches the whole lower-cased id, not just the type code, and the first match in this
        // order wins; if nothing matches, classType keeps its previous value, which is null on the
        // first call.
        if (classId.contains("en")) {
            classType = ClassType.EN;
        } else if (classId.contains("lo")) {
            classType = ClassType.LO;
        } else if (classId.contains("ma")) {
            classType = ClassType.MA;
        } else if (classId.contains("rz")) {
            classType = ClassType.RZ;
        } else if (classId.contains("py")) {
            classType = ClassType.PY;
        } else if (classId.contains("sz")) {
            classType = ClassType.SZ;
        }
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public String getClassId() {
        return classId;
    }

    public ClassType getClassType() {
        return classType;
    }

    public enum ClassType {
        EN, MA, LO, RZ, PY, SZ;
    }

    public void showText(String text, int time) {
        System.out.println(text);
    }

    public void setOnBack(Runnable runnable) {
    }

    public boolean isProduct() {
        return product;
    }

    public void setProduct(boolean product) {
        this.product = product;
    }

    public boolean isMTOS() {
        return mtOS;
    }

    public void setMTOS(boolean mtOS) {
        this.mtOS = mtOS;
    }

    public ScheduleClassBean getScheduleClassBean() {
        return scheduleClassBean;
    }

    public void setScheduleClassBean(ScheduleClassBean scheduleClassBean) {
        this.scheduleClassBean = scheduleClassBean;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public boolean isPlay() {
        return isPlay;
    }

    public void setPlay(boolean play) {
        isPlay = play;
    }

    public RecClassBean getRecClassBean() {
        return recClassBean;
    }

    public void setRecClassBean(RecClassBean recClassBean) {
        this.recClassBean = recClassBean;
    }

    public int getBaseCoin() {
        return baseCoin;
    }

    public void setBaseCoin(int baseCoin) {
        this.baseCoin = baseCoin;
    }

    public int getBaseTimeExp() {
        return baseTimeExp;
    }

    public void setBaseTimeExp(int baseTimeExp) {
        this.baseTimeExp = baseTimeExp;
    }

    public int getBaseCountExp() {
        return baseCountExp;
    }

    public void setBaseCountExp(int baseCountExp) {
        this.baseCountExp = baseCountExp;
    }

    public int getBaseScoreExp() {
        return baseScoreExp;
    }

    public void setBaseScoreExp(int baseScoreExp) {
        this.baseScoreExp = baseScoreExp;
    }

    public boolean isMarket() {
        return market;
    }

    public void setMarket(boolean market) {
        this.market = market;
    }

    /**
     * Opens the URL in the system browser; any exception, such as a malformed URI or no desktop
     * support, is caught and ignored, so the caller gets no signal.
     */
    public void gotoWeb(String url) {
        try {
            Desktop.getDesktop().browse(new URI(url));
        } catch (Exception e) {

        }
    }

    public boolean isSuperUser() {
        return isSuperUser;
    }

    public void setSuperUser(boolean superUser) {
        isSuperUser = superUser;
    }

    public boolean isTeacher() {
        return isTeacher;
    }

    public void setTeacher(boolean teacher) {
        isTeacher = teacher;
    }

    public void wake(boolean update) {
    }

    /*create video player*/
    public VideoPlayer createVideoPlayer() {
        return new VideoPlayer();
    }

    public void setAbsPath(String absPath) {
        this.absPath = absPath;
    }

    public String getAbsPath() {
        return absPath;
    }

    public String getVersion() {
        return "0";
    }

    public int getPyLevel() {
        return pyLevel;
    }

    public void setPyLevel(int pyLevel) {
        this.pyLevel = pyLevel;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    /**
     * True only when product is set and mtOS is not.
     */
    public boolean isAppMode() {
        return isProduct() && !isMTOS();
    }

    /**
     * Returns 1 when no defaultLanguage value has been stored.
     */
    public int getDefaultLanguageSetting() {
        return BaseGame.SETTINGS.getInteger("defaultLanguage", 1);
    }

    public void setDefaultLanguageSetting(int val) {
        BaseGame.SETTINGS.putInteger("defaultLanguage", val);
        // Flushed on every write so the value is written out right away rather than held until a
        // later flush.
        BaseGame.SETTINGS.flush();
    }
}
