package com.Renrolix.radio.habibullahapp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeFormatterTest {
    @Test
    public void showsMinutesAndSecondsAndHoursFromOneHourOn() {
        assertEquals("0:00", TimeFormatter.format(999));
        assertEquals("59:59", TimeFormatter.format(3599000));
        assertEquals("1:00:05", TimeFormatter.format(3605000));
    }
}
