package cn.mirato.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BaseEventTest {

    @Test
    public void oldContentIsFixedAt1280x800AndNewContentTakesTheGivenSize() {
        BaseEvent event = new BaseEvent();
        event.init(1423, 800, "L00RZ001");
        assertEquals("l00rz001", event.getClassId());
        assertEquals(BaseEvent.ClassType.RZ, event.getClassType());
        assertFalse(event.isNew());
        assertEquals(1280, event.getWidth(), 0);
        event.init(1423, 800, "l00rz013");
        assertTrue(event.isNew());
        assertEquals(1423, event.getWidth(), 0);
        event.init(1423, 800, "l00ma014");
        assertEquals(BaseEvent.ClassType.MA, event.getClassType());
        assertFalse(event.isNew());
        event.init(1423, 800, "l00py001");
        assertEquals(BaseEvent.ClassType.PY, event.getClassType());
        assertTrue(event.isNew());
    }
}
