package reports;

import dashboard.IvDashboard;

import torsano.ParentInfo;
import torsano.threshold.ThresholdMinuteDataManager;

import java.util.Hashtable;
import java.util.Scanner;

import mysql.WbcSqlConnection;

import resource.ResourceMessageUtil;

import util.HtmlUtil;
import util.TimeUtil;

/**
 * 
 * Builds the statistics reports.
 *
 */
public class StatisticsReports {
	/**
	 * This is set once per instance and used in the heading and metadata of every html report it
	 * builds.
	 */
	String title;
	
	public StatisticsReports(String title){
		this.title = title;
	}
	
	/**
	 *
	 * @param dashConn a live connection to the dashboard database.
	 * @param tmdm a live connection to the threshold database.
	 * @param piTable parent info by device.
	 * @param networkid identifies the Torsano server network.
	 * @param order not used.
	 * @param reportType can be "allstats", "connectstats", "disconnectstats", "failstats", "pingstats", "bwstats", "movestats", "changestats", or "deviceCounts" 
	 * @param outType can be html or csv if reportType is allstats.
	 * @return that is either html or csv. If invalid parameters are specified returns a error string with no html markup or csv formatting. 
	 */
	public String getReport(WbcSqlConnection dashConn, ThresholdMinuteDataManager tmdm, Hashtable<Integer,ParentInfo> piTable, int networkid, String order, String reportType, String outType){
		// debug is a local constant. Setting it true traces each call and adds the current and
		// last sample times to the allstats html.
		boolean debug = false;
		if (debug) System.out.println("StatisticsReport DEBUG: called with reportType " + reportType + ", order " + order + ", outType " + outType);
		
		// TODO support order by <fieldname>
		
		StringBuilder sb = new StringBuilder();
		// deviceCounts ignores outType and returns early. Its output is a single self-closing
		// counts element, neither html nor csv. A type whose csv is empty keeps a count of zero.
		if (reportType.equalsIgnoreCase("deviceCounts")){
			// Output device counts for each type of activity as a counts element
        	int bw = 0; //bandwidth exceeded
        	int ping = 0; // ping threshold exceeded
        	int fail = 0;
        	int move = 0;
        	int conn = 0;
        	int disc = 0;
        	int change = 0;
			String csvData;
        	
			// Type codes, going by the allstats labels: 3 connect, 2 disconnect, 1 ping fail, 5
			// ping over, 6 bandwidth over, 4 move, 7 ip/mac change. Each code is a separate call
			// to the threshold manager.
			csvData = tmdm.outputStatisticsAsCSV(dashConn,  piTable, networkid, 3, "", "DetailsByDevice");
			if (!csvData.isEmpty()){
				conn = getDevicesInStats(csvData);
			}
			csvData = tmdm.outputStatisticsAsCSV(dashConn,  piTable, networkid, 2, "", "DetailsByDevice");
			if (!csvData.isEmpty()){
				disc = getDevicesInStats(csvData);
			}
			csvData = tmdm.outputStatisticsAsCSV(dashConn,  piTable, networkid, 1, "", "DetailsByDevice");
			if (!csvData.isEmpty()){
				fail = getDevicesInStats(csvData);
			}
			csvData = tmdm.outputStatisticsAsCSV(dashConn,  piTable, networkid, 5, "", "DetailsByDevice");
			if (!csvData.isEmpty()){
				ping = getDevicesInStats(csvData);
			}
			csvData = tmdm.outputStatisticsAsCSV(dashConn,  piTable, networkid, 6, "", "DetailsByDevice");
			if (!csvData.isEmpty()){
				bw = getDevicesInStats(csvData);
			}
			csvData = tmdm.outputStatisticsAsCSV(dashConn,  piTable, networkid, 4, "", "DetailsByDevice");
			if (!csvData.isEmpty()){
				move = getDevicesInStats(csvData);
			}
			csvData = tmdm.outputStatisticsAsCSV(dashConn,  piTable, networkid, 7, "", "DetailsByDevice");
			if (!csvData.isEmpty()){
				change = getDevicesInStats(csvData);
			}
 
	        sb.append("<counts ");
	        sb.append("conn=\"");
	        sb.append(conn);
	        sb.append("\"  ");
	        sb.append("disc=\"");
	        sb.append(disc);
	        sb.append("\"  ");
	        sb.append("fail=\"");
	        sb.append(fail);
	        sb.append("\"  ");
	        sb.append("ping=\"");
	        sb.append(ping);
	        sb.append("\"  ");
	        sb.append("bw=\"");
	        sb.append(bw);
	        sb.append("\"  ");
	        sb.append("move=\"");
	        sb.append(move);
	        sb.append("\"  ");
	        sb.append("change=\"");
	        sb.append(change);
	        sb.append("\"  ");
	        sb.append("/>");
	        // just return right away
	        return sb.toString();
		} else if (reportType.equalsIgnoreCase("allstats")){
			// Output all the stats as csv or html
			if (outType.equalsIgnoreCase("csv")){
				// get all devices that were affected by these deviceCounts and output to csv.
		        sb.append("Type, IP ,name ,h6 ,h5 ,h4 ,h3 ,h2 ,h1 ,total \r\n");
	        	// The header row is written even when all seven types return no data, so the
	        	// result is then the header alone.
	        	String csvData;

	        	// The csv sections run connect, disconnect, ping fail, ping over, bandwidth, move,
	        	// change. The html sections below put moves before bandwidth.
	        	csvData = tmdm.outputStatisticsAsCSV(dashConn,  piTable, networkid, 3, "", "DetailsByDevice");
				if (!csvData.isEmpty()){
					sb.append(convertOutputToAllstats("connect",  csvData));
				}
				csvData = tmdm.outputStatisticsAsCSV(dashConn,  piTable, networkid, 2, "", "DetailsByDevice");
				if (!csvData.isEmpty()){
					sb.append(convertOutputToAllstats("disconnect",  csvData));
				}
				csvData = tmdm.outputStatisticsAsCSV(dashConn,  piTable, networkid, 1, "", "DetailsByDevice");
				if (!csvData.isEmpty()){
					sb.append(convertOutputToAllstats("ping fail",  csvData));
				}
				csvData = tmdm.outputStatisticsAsCSV(dashConn,  piTable, networkid, 5, "", "DetailsByDevice");
				if (!csvData.isEmpty()){
					sb.append(convertOutputToAllstats("ping over",  csvData));
				}
				csvData = tmdm.outputStatisticsAsCSV(dashConn,  piTable, networkid, 6, "", "DetailsByDevice");
				if (!csvData.isEmpty()){
					sb.append(convertOutputToAllstats("bw over",  csvData));
				}
				csvData = tmdm.outputStatisticsAsCSV(dashConn,  piTable, networkid, 4, "", "DetailsByDevice");
				if (!csvData.isEmpty()){
					sb.append(convertOutputToAllstats("move",  csvData));
				}
				csvData = tmdm.outputStatisticsAsCSV(dashConn,  piTable, networkid, 7, "", "DetailsByDevice");
				if (!csvData.isEmpty()){
					sb.append(convertOutputToAllstats("ip/mac change",  csvData));
				}
			} else if (outType.equalsIgnoreCase("html")){
				// the report for allstats outputs differently from other reports; it falls through the code below,
				// which skips allstats.
				if (debug) System.out.println("StatisticsReport DEBUG: allstats");
		        sb.append(HtmlUtil.getMetaData(title, "#98CFCC" , true));
		        sb.append("<h1>");
		        sb.append(title);
		        sb.append("</h1>");
		        sb.append(ResourceMessageUtil.getResourceString(IvDashboard.resourceMessages, "STATS_6HOURS"));
		        sb.append("<br>");
		        sb.append(ResourceMessageUtil.getResourceString(IvDashboard.resourceMessages, "STATS_TOTAL"));
		        // set show debug info
		        if (debug) {
			        sb.append("<br><br>");
			        sb.append(ResourceMessageUtil.getResourceString(IvDashboard.resourceMessages, "CURRENT_TIME_IS"));
			        sb.append("  ");
					sb.append(TimeUtil.getTimeStamp());
					sb.append("<br>");
					sb.append("The last threshold sample time was ");
					sb.append(TimeUtil.samplenoAsDatetime(tmdm.getLastSampleInSamplenolist()));
					sb.append("<br><br>");
		        }

				sb.append("<h2>");
				sb.append(ResourceMessageUtil.getResourceString(IvDashboard.resourceMessages, "CONNECTION_DETAILS_BY_DEVICE"));
				sb.append("</h2>");
				sb.append(getReportData(dashConn, tmdm, piTable, networkid, 3, "DetailsByDevice", "connections"));
				
				sb.append("<h2>");
				sb.append(ResourceMessageUtil.getResourceString(IvDashboard.resourceMessages, "DISCONNECTION_DETAILS_BY_DEVICE"));
				sb.append("</h2>");
				sb.append(getReportData(dashConn, tmdm, piTable, networkid, 2, "DetailsByDevice", "disconnections"));
				
				sb.append("<h2>");
				sb.append(ResourceMessageUtil.getResourceString(IvDashboard.resourceMessages, "PING_FAILURE_DETAILS_BY_DEVICE"));
				sb.append("</h2>");
				sb.append(getReportData(dashConn, tmdm, piTable, networkid, 1, "DetailsByDevice", "ping failures"));
				
				sb.append("<h2>");
				sb.append(ResourceMessageUtil.getResourceString(IvDashboard.resourceMessages, "PING_THRESHOLD_EXCEEDED_DETAILS_BY_DEVICE"));
				sb.append("</h2>");
				sb.append(getReportData(dashConn, tmdm, piTable, networkid, 5, "DetailsByDevice", "ping threshold exceeded"));
				
				sb.append("<h2>");
				sb.append(ResourceMessageUtil.getResourceString(IvDashboard.resourceMessages, "DEVICE_MOVES_DETAILS_BY_DEVICE"));
				sb.append("</h2>");
				sb.append(getReportData(dashConn, tmdm, piTable, networkid, 4, "DetailsByDevice", "device moves"));
				
				sb.append("<h2>");
				sb.append(ResourceMessageUtil.getResourceString(IvDashboard.resourceMessages, "BANDWIDTH_EXCEEDED_DETAILS_BY_DEVICE"));
				sb.append("</h2>");
				sb.append(getReportData(dashConn, tmdm, piTable, networkid, 6, "DetailsByDevice", "bandwidth exceeded"));
				
				sb.append("<h2>");
				sb.append(ResourceMessageUtil.getResourceString(IvDashboard.resourceMessages, "CHANGE_OF_MAC_OR_IP_ADDRESS_DETAILS_BY_DEVICE"));
				sb.append("</h2>");
				sb.append(getReportData(dashConn, tmdm, piTable, networkid, 7, "DetailsByDevice", "mac or ip address changed"));

				sb.append(HtmlUtil.getEnd());
			} else {
				// This returns plain text with no markup, in line with the documented error
				// result.
				return "Invalid outType, " + outType + " for allstats report";
			}
		}
		
		// add html header if html output 
		if (outType.equalsIgnoreCase("html") && !reportType.equalsIgnoreCase("allstats")){
	        // allstats has already written its full output above. It is excluded here and in the
	        // chain below, so it gets no second header and no unknown-type message. For the other
	        // report types, outType only decides whether the header and end are added; the body is
	        // html either way.
	        sb.append(HtmlUtil.getMetaData(title, "#98CFCC" , true));
		}

		// get report type 
		if (reportType.equalsIgnoreCase("connectstats")){
	        sb.append("<h1>");
	        sb.append(title + " - ");
			sb.append(ResourceMessageUtil.getResourceString(IvDashboard.resourceMessages, "CONNECTION_DETAILS_BY_DEVICE"));
	        sb.append("</h1>");
			sb.append(getReportData(dashConn, tmdm, piTable, networkid, 3, "DetailsByDevice", "connections"));
		} else if (reportType.equalsIgnoreCase("disconnectstats")){
	        sb.append("<h1>");
	        sb.append(title + " - ");
			sb.append(ResourceMessageUtil.getResourceString(IvDashboard.resourceMessages, "DISCONNECTION_DETAILS_BY_DEVICE"));
	        sb.append("</h1>");
			sb.append(getReportData(dashConn, tmdm, piTable, networkid, 2, "DetailsByDevice", "disconnections"));
		} else if (reportType.equalsIgnoreCase("failstats")){
	        sb.append("<h1>");
	        sb.append(title + " - ");
			sb.append(ResourceMessageUtil.getResourceString(IvDashboard.resourceMessages, "PING_FAILURE_DETAILS_BY_DEVICE"));
	        sb.append("</h1>");
			sb.append(getReportData(dashConn, tmdm, piTable, networkid, 1, "DetailsByDevice", "ping failures"));
		} else if (reportType.equalsIgnoreCase("pingstats")){
	        sb.append("<h1>");
	        sb.append(title + " - ");
			sb.append(ResourceMessageUtil.getResourceString(IvDashboard.resourceMessages, "PING_THRESHOLD_EXCEEDED_DETAILS_BY_DEVICE"));
	        sb.append("</h1>");
			sb.append(getReportData(dashConn, tmdm, piTable, networkid, 5, "DetailsByDevice", "ping threshold exceeded"));
		} else if (reportType.equalsIgnoreCase("bwstats")){
	        sb.append("<h1>");
	        sb.append(title + " - ");
			sb.append(ResourceMessageUtil.getResourceString(IvDashboard.resourceMessages, "BANDWIDTH_EXCEEDED_DETAILS_BY_DEVICE"));
	        sb.append("</h1>");
			sb.append(getReportData(dashConn, tmdm, piTable, networkid, 6, "DetailsByDevice", "bandwidth exceeded"));
		} else if (reportType.equalsIgnoreCase("movestats")){
	        sb.append("<h1>");
	        sb.append(title + " - ");
			sb.append(ResourceMessageUtil.getResourceString(IvDashboard.resourceMessages, "DEVICE_MOVES_DETAILS_BY_DEVICE"));
	        sb.append("</h1>");
			sb.append(getReportData(dashConn, tmdm, piTable, networkid, 4, "DetailsByDevice", "device moves"));
		} else if (reportType.equalsIgnoreCase("changestats")){
	        sb.append("<h1>");
	        sb.append(title + " - ");
			sb.append(ResourceMessageUtil.getResourceString(IvDashboard.resourceMessages, "CHANGE_OF_MAC_OR_IP_ADDRESS_DETAILS_BY_DEVICE"));
	        sb.append("</h1>");
			sb.append(getReportData(dashConn, tmdm, piTable, networkid, 7, "DetailsByDevice", "mac or ip address changed"));
		} else if (!reportType.equalsIgnoreCase("allstats")){
	        sb.append("<h1>");
	        sb.append(title);
	        sb.append("</h1>");
			sb.append("StatisticsReport unknown reportType " + reportType);
			System.out.println("StatisticsReport unknown reportType " + reportType);
		}

		// add html end if html output 
		if (outType.equalsIgnoreCase("html")&& !reportType.equalsIgnoreCase("allstats")){
				// This uses the same condition as the header, so the end markup is added only when
				// the header was.
				sb.append(HtmlUtil.getEnd());
		}
		
		return sb.toString();
	}
	
	/**
	 * 
	 * @param type activity 1 to 7
	 * @param reportType statistics report type passed to the threshold manager
	 * @param reportName not used
	 * @return html table of the statistics, or a no data message.
	 */
	private static String getReportData(WbcSqlConnection dashConn, ThresholdMinuteDataManager tmdm, Hashtable<Integer,ParentInfo> piTable, int networkid, int type, String reportType, String reportName){
		StringBuilder sb = new StringBuilder();
		// get activity affected devices info
		String csvData = tmdm.outputStatisticsAsCSV(dashConn,  piTable, networkid, type, "", reportType);
		// An empty csv shows the localized no-data message rather than an empty table.
		if (csvData.isEmpty()){
			sb.append(ResourceMessageUtil.getResourceString(IvDashboard.resourceMessages, "NO_DATA_FOR_TIME_PERIOD"));
		} else {
			sb.append(HtmlUtil.convertCsvToHtmlTable(csvData));
		}
		return sb.toString();
	}
	
	/**
	 * @param type activity label prefixed to each row
	 * @param csvData statistics csv whose first line is a header
	 * @return csv rows without the header, each prefixed with the type.
	 */
	private static String convertOutputToAllstats(String type, String csvData){
//		Type, IP ,name ,h6 ,h5 ,h4 ,h3 ,h2 ,h1 ,total
//		connect,192.168.1.15,motorola,1,0,0,0,0,0,1

//		IP, name ,h6 ,h5 ,h4 ,h3 ,h2 ,h1 ,total
//		192.168.1.15, motorola ,0 ,0 ,0 ,0 ,0 ,2 ,2
		
		StringBuilder sb = new StringBuilder();
		Scanner csvScanner = new Scanner(csvData);
		int line = 0;
		while (csvScanner.hasNextLine()){
			String data = csvScanner.nextLine();
			// Only the first line meets this test, so exactly one header line is dropped.
			if (line < 1){
				// skip header
				line++;
				continue;
			}
			sb.append(type);
			sb.append(", ");
			sb.append(data);
			sb.append("\r\n"); // windows style \r\n instead of just \n
			line++;
		}
		return sb.toString();

	}
	
	/**
	 * Get number of devices from each statistic
	 * @param csvData
	 * @return number of devices in CSV output
	 */
	private static int getDevicesInStats(String csvData){
//		Expects data in the following format
//		IP ,name ,h6 ,h5 ,h4 ,h3 ,h2 ,h1 ,total
//		192.168.3.174,DHCP Server,1,0,0,0,0,0,1
//		192.168.3.176,denon,1,0,0,0,0,0,0,1
		
		Scanner csvScanner = new Scanner(csvData);
		// The count is the number of lines minus the header. Three lines give 2, and empty or
		// header-only input gives 0. Rows are not checked, so a row with extra fields, or a blank
		// line between rows, still counts as one device.
		int line = 0;
		int count = 0;
		// count each row only first row is header
		while (csvScanner.hasNextLine()){
			csvScanner.nextLine();				
			if (line < 1){
				// skip header
				line++;
				continue;
			}
			count++;
			line++;
		}
		
		return count;
	}

}
