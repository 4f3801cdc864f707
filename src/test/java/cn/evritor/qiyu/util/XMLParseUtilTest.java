package cn.evritor.qiyu.util;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.evritor.qiyu.entity.WheelDiameterGroup;

@RunWith(RobolectricTestRunner.class)
public class XMLParseUtilTest {

	@Test
	public void readsTheWheelGroupsThatShipInTheAssets() {
		List<WheelDiameterGroup> groups = XMLParseUtil.getWheelDiameter(RuntimeEnvironment.getApplication());
		assertEquals(5, groups.size());
		assertEquals("700C", groups.get(0).name);
		assertEquals("700x25C", groups.get(0).nodes.get(1).name);
		assertEquals("2105", groups.get(0).nodes.get(1).value);
	}
}
