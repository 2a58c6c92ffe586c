/*
 * Reads lock state that is stored as byte arrays, with one bit per item. loadLockBytes first looks
 * for data saved in the "lock" preferences under the class code name plus the series id. It then
 * falls back to the lock info held by ClassManager, and otherwise returns a zero-filled array.
 * isBitSet tests single bits of such an array.
 */
package com.elrotro.mgarden.utils.ads;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.elrotro.mgarden.utils.StringBytesCodec;

public class LockBits {
    /**
     * Bits are numbered from the least significant bit of byte 0, so bit 10 tests mask 1<<2 in
     * b[1]. Indices past the end of the array read as false instead of throwing.
     */
    public static boolean isBitSet(byte[] b, int bit) {
        if (bit / 8 < b.length) {
            return (b[bit / 8] & (1 << ((bit) % 8))) != 0;
        }
        return false;
    }

    public static byte[] loadLockBytes(Application args, ClassManager.ClassCode code, String seriesId) {
        int defaultDataLength;
        byte[] data;
        // The zero-filled default is 12 bytes (96 bits) for PINYIN and 10 bytes (80 bits) for
        // every other code.
        defaultDataLength = code == ClassManager.ClassCode.PINYIN ? 12 : 10;
        if (args == null || seriesId == null || seriesId.length() == 0) {
            return new byte[defaultDataLength];
        }

        Preferences lockPrefs = args.getPreferences("lock");
        // The key is the enum name joined directly to the series id, with no separator between
        // them.
        if (lockPrefs.contains(code.name() + seriesId)) {
            Gdx.app.debug("调试LockManger", "本地存在数据");
            data = StringBytesCodec.getInstance().toBytes(lockPrefs.getString(code.name() + seriesId));
        } else {
            Gdx.app.debug("调试LockManger", "ClassLockInfo: " + ClassManager.getInstance().getClassLockInfo());
            if (ClassManager.getInstance().getClassLockInfo() != null && ClassManager.getInstance().getClassLockInfo().length() != 0) {
                data = StringBytesCodec.getInstance().toBytes(ClassManager.getInstance().getClassLockInfo());
            } else {
                data = new byte[defaultDataLength];
            }
        }
        return data;
    }
}
