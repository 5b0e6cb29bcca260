/*
 * Feeds one device's samples as XML to the ping and bandwidth detail charts and checks that
 * samples falling in the same minute collapse to one point, and that hiding a device's series sets
 * it invisible in the renderer.
 */
package jfree;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.w3c.dom.Document;

import util.XmlUtil;

/** Job C8: the per-device ping and bandwidth charts of the detailed graphs tab. */
public class ThresholdDetailsChartsTest {

    // two samples of one device within one minute
    private static final String SAME_MINUTE = "<data><device ip=\"10.1.0.20\" index=\"0\">"
            + "<data time=\"60000000\" value=\"2.0\" recv=\"1.0\" xmit=\"2.0\"/>"
            + "<data time=\"60030000\" value=\"3.0\" recv=\"4.0\" xmit=\"5.0\"/></device></data>";

    @Test
    public void samplesOfOneMinuteKeepTheLater() {
        Document doc = XmlUtil.stringToDom(SAME_MINUTE);
        ThresholdPingDetailsChart ping = new ThresholdPingDetailsChart();
        ping.createPingDetailsTimeSeriesCollection(doc);
        // One point per minute, holding the later sample's value 3.0 rather than the earlier 2.0.
        assertEquals(3.0, ping.tsCollection.getSeries(0).getValue(0).doubleValue(), 0);
        ThresholdBwDetailsChart bw = new ThresholdBwDetailsChart();
        bw.createBwDetailsTimeSeriesCollection(doc);
        // The bandwidth series also keeps a single item for the two samples.
        assertEquals(1, bw.tsCollection.getSeries(0).getItemCount());
    }

    @Test
    public void seriesHiddenWithItsPaint() {
        ThresholdPingDetailsChart ping = new ThresholdPingDetailsChart();
        ping.createPingDetailsTimeSeriesCollection(XmlUtil.stringToDom(SAME_MINUTE));
        // createChart must run after the collection is built, since it sets up the chartRenderer
        // read below.
        ping.createChart("ping");
        ping.setSeriesPaintAndVisibleForIp(0, "10.1.0.20", false);
        assertEquals(Boolean.FALSE, ping.chartRenderer.getSeriesVisible(0));
    }
}
