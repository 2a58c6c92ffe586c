package cn.mirato.utils;

import com.badlogic.gdx.utils.Array;
import com.elrotro.page.PageLoader;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * One chapter of a lesson: the stages it plays in order, each given as a class name of the lesson
 * and its constructor arguments. The stages are built by loadStage() on the render thread (a Stage
 * needs GL) and filled by stageAsyncLoad() on the executor. The play record goes to BasePraise.
 */
public class BaseChapter {
    private static final Object NO_FIT = new Object();

    private final String chapterId;
    private final Array<String> stageClasses = new Array<String>();
    private final Array<Object[]> stageArgs = new Array<Object[]>();
    private final Array<BaseStage> stages = new Array<BaseStage>();
    private boolean isLoad;
    private long startTime;

    public BaseChapter(String chapterId) {
        this.chapterId = chapterId;
    }

    public void addStage(String className, Object... args) {
        stageClasses.add(className);
        stageArgs.add(args);
    }

    public Array<BaseStage> getStages() {
        return stages;
    }

    public boolean isLoad() {
        return isLoad;
    }

    public void setIsLoad(boolean isLoad) {
        this.isLoad = isLoad;
    }

    public void loadStage() {
        stages.clear();
        for (int i = 0; i < stageClasses.size; i++) {
            stages.add(newStage(stageClasses.get(i), stageArgs.get(i)));
        }
    }

    public void stageAsyncLoad() {
        for (BaseStage stage : stages) stage.asyncLoad();
    }

    /**
     * Builds the stage through the first public constructor that takes the arguments: numbers fit
     * Integer/int/Float/float, a string fits an enum constant, a list fits an array.
     */
    private BaseStage newStage(String className, Object[] args) {
        try {
            Class<?> cls = BaseGame.getLessonLoader().loadClass(className);
            for (Constructor<?> ctor : cls.getConstructors()) {
                Class<?>[] types = ctor.getParameterTypes();
                if (types.length != args.length) continue;
                Object[] values = new Object[args.length];
                boolean fits = true;
                for (int i = 0; i < args.length && fits; i++) {
                    values[i] = convert(args[i], types[i]);
                    fits = values[i] != NO_FIT;
                }
                if (fits) return (BaseStage) ctor.newInstance(values);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot build stage " + className, e);
        }
        throw new IllegalArgumentException("no constructor of " + className + " takes " + args.length + " such arguments");
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(Object value, Class<?> type) {
        if (value == null) return type.isPrimitive() ? NO_FIT : null;
        if (type.isInstance(value)) return value;
        if (value instanceof Number) {
            Number n = (Number) value;
            if (type == Integer.class || type == int.class) return n.intValue();
            if (type == Float.class || type == float.class) return n.floatValue();
            return NO_FIT;
        }
        if (value instanceof String && type.isEnum()) {
            try {
                return Enum.valueOf((Class<Enum>) type, (String) value);
            } catch (IllegalArgumentException e) {
                return NO_FIT;
            }
        }
        if (value instanceof List && type.isArray()) {
            List<?> list = (List<?>) value;
            Object array = java.lang.reflect.Array.newInstance(type.getComponentType(), list.size());
            for (int i = 0; i < list.size(); i++) {
                Object item = convert(list.get(i), type.getComponentType());
                if (item == NO_FIT) return NO_FIT;
                java.lang.reflect.Array.set(array, i, item);
            }
            return array;
        }
        return NO_FIT;
    }

    public String getChapterId() {
        return chapterId;
    }

    /**
     * The chapter score is the mean of its stages' scores; it is recorded as the play's result.
     */
    public int getScore() {
        int score = 0;
        for (BaseStage stage : stages) score += stage.getScore();
        score = stages.size == 0 ? 0 : score / stages.size;
        HashMap<String, Object> map = record();
        map.put("u_ch_score", score);
        BasePraise.getInstance().update(BaseGame.EVENT.getUid(), classId(), chapterId, map);
        return score;
    }

    /**
     * Records that the play was left before the end.
     */
    public void exitOnMid() {
        HashMap<String, Object> map = record();
        map.put("u_be_ch_is_exist", 1);
        BasePraise.getInstance().update(BaseGame.EVENT.getUid(), classId(), chapterId, map);
    }

    /**
     * Starts a new play record.
     */
    public void initDb() {
        startTime = System.currentTimeMillis();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("u_be_start_time", startTime);
        BasePraise.getInstance().insert(BaseGame.EVENT.getUid(), classId(), chapterId, map);
    }

    private HashMap<String, Object> record() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("u_be_start_time", startTime);
        map.put("u_be_end_time", System.currentTimeMillis());
        return map;
    }

    private static String classId() {
        return BaseGame.EVENT.getClassId().toUpperCase(Locale.ENGLISH);
    }

    public void onResume() {
        if (BaseScreen.getScreen() != null && BaseScreen.getScreen().currentStage() != null) BaseScreen.getScreen().setPaused(false);
    }

    public void onPause() {
        if (BaseScreen.getScreen() != null && BaseScreen.getScreen().currentStage() != null) BaseScreen.getScreen().setPaused(true);
    }

    public PageLoader getPageLoader() {
        return null;
    }

    public void dispose() {
        for (BaseStage stage : stages) stage.dispose();
        stages.clear();
    }
}
