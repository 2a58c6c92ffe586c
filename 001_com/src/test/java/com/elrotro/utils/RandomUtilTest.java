package com.elrotro.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RandomUtilTest {

    @Test
    public void eachRoundDrawsEveryItemOnceThenRefills() {
        RandomUtil<Integer> random = new RandomUtil<>(new Integer[]{0, 1, 2, 3, 4, 5});
        Set<Integer> round = new HashSet<>();
        for (int i = 0; i < 6; i++) round.add(random.getListRandom());
        assertEquals(6, round.size());
        Map<Integer, Integer> counts = new HashMap<>();
        for (int i = 0; i < 12; i++) counts.merge(random.getListRandom(), 1, Integer::sum);
        assertEquals(6, counts.size());
        counts.values().forEach(c -> assertEquals(2, (int) c));
    }
}
