/*
 * Checks that getFormatDate turns epoch seconds into text for the date-only and date-time
 * patterns, and that an unusable pattern gives "NG" rather than a formatted date.
 */
package com.pridetro.util;

import static org.junit.Assert.assertEquals;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The notice list shows each notice's addtime (seconds) through getFormatDate. */
@RunWith(RobolectricTestRunner.class)
public class DateUtilTest {

	@Test
	public void formatsSecondsAsDateAndAnswersNgOnBadPattern() {
		// The expected strings hold only in this zone, so the default is pinned; otherwise the
		// result would shift with the machine's zone.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		assertEquals("2017-07-14", DateUtil.getFormatDate(1500000000L, DateUtil.PATTERN_YMD));
		assertEquals("2017-07-14 10:40:00", DateUtil.getFormatDate(1500000000L, DateUtil.PATTERN_YMD_HMS));
		assertEquals("NG", DateUtil.getFormatDate(1500000000L, "no pattern q"));
	}
}
