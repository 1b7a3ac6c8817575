package com.sun.tuituizu;

import static org.junit.Assert.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class SmokeTest {
  @Test public void app() {
    Object a = RuntimeEnvironment.getApplication();
    assertTrue(a.getClass().getName(), a instanceof MainApplication);
    assertEquals("结伴旅行", ((MainApplication) a).getString(R.string.app_name));
  }
}
