-- Stand-in for the network scanner's MySQL database `torsano` (the scanner is a host program that
-- is not rebuilt here): the tables and columns that ivDashboard reads, and a small sample network.
-- Two networks, devices with interfaces and ports, events, and six hours of threshold samples
-- (sample numbers are minutes since the epoch) ending at the minute the script is loaded.
DROP DATABASE IF EXISTS torsano;
CREATE DATABASE torsano;
USE torsano;

CREATE TABLE zzmarker (dummy INT NOT NULL);
CREATE TABLE aamarker (dummy INT NOT NULL);
CREATE TABLE event (
  EventId INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  DescId INT NOT NULL,
  Occurred DATETIME NOT NULL,
  IpAddress VARCHAR(16) NULL,
  Description VARCHAR(255) NULL,
  type INT NOT NULL DEFAULT 0,
  class INT NOT NULL DEFAULT 0,
  KEY (DescId)
);
CREATE TABLE descriptor (DescId INT NOT NULL PRIMARY KEY, NetworkId INT NOT NULL, DescType VARCHAR(8) NOT NULL);
CREATE TABLE desclink (Parent INT NOT NULL, Child INT NOT NULL, Asset INT NOT NULL DEFAULT 0, KEY (Parent), KEY (Child));
CREATE TABLE devicedesc (DeviceId INT NOT NULL, DescId INT NOT NULL PRIMARY KEY, Name VARCHAR(255) NOT NULL, Verified INT NOT NULL DEFAULT 0);
CREATE TABLE ifdesc (
  IfId INT NOT NULL, DescId INT NOT NULL PRIMARY KEY, IpAddress VARCHAR(16) NOT NULL, MacAddress VARCHAR(20) NOT NULL,
  IfWasPinged INT NOT NULL DEFAULT 0,
  PingTime BIGINT NOT NULL DEFAULT 0           -- 0 connected, more disconnected
);
CREATE TABLE portdesc (PortId INT NOT NULL, DescId INT NOT NULL PRIMARY KEY, IsUplinkPort INT NOT NULL DEFAULT 0, PortNo INT NOT NULL);
CREATE TABLE network (NwId INT NOT NULL, NetworkId INT NOT NULL, Name VARCHAR(255) NOT NULL);
CREATE TABLE scanrange (NetworkId INT NOT NULL, IpAddressFrom VARCHAR(16), IpAddressTo VARCHAR(16), TopParent VARCHAR(16));
CREATE TABLE threshold (ThreshId INT NOT NULL PRIMARY KEY, DescId INT NOT NULL);
CREATE TABLE adjthr (ThreshId INT NOT NULL, Tpl INT NOT NULL);   -- tpl 7 ping, 5 bandwidth
CREATE TABLE adjthrsample (                                        -- one row per threshold and minute
  ThreshId INT NOT NULL, SampleNo INT NOT NULL,
  V1 FLOAT NULL,   -- ping: response time in ms; bandwidth: transmit utilisation in %
  V2 FLOAT NULL,   -- ping: 1 when the ping failed; bandwidth: receive utilisation in %
  V3 FLOAT NULL,   -- 1 when the sample is over its threshold
  KEY (SampleNo), KEY (ThreshId)
);
CREATE TABLE thrsample (Tpl INT NOT NULL, SampleNo INT NOT NULL, V1 DOUBLE, V2 DOUBLE);
CREATE TABLE strings (RowIndex INT NOT NULL, String VARCHAR(255));

INSERT INTO zzmarker VALUES (1);
INSERT INTO aamarker VALUES (1);
INSERT INTO strings VALUES (19, '7');

INSERT INTO network VALUES (1, 1, 'Office'), (2, 2, 'Lab');
INSERT INTO scanrange VALUES (1, '10.1.0.1', '10.1.0.254', '10.1.0.1'), (2, '10.2.0.1', '10.2.0.254', '10.2.0.1');

-- Office: core-switch (top) with ports 12..15; office-pc on port 13, printer on port 14, laptop on port 15.
-- Lab: lab-router (top) with ports 52, 53; lab-server on port 52, lab-sensor on port 53.
INSERT INTO descriptor VALUES
  (10, 1, 'D'), (11, 1, 'If'), (12, 1, 'Port'), (13, 1, 'Port'), (14, 1, 'Port'), (15, 1, 'Port'),
  (20, 1, 'D'), (21, 1, 'If'), (30, 1, 'D'), (31, 1, 'If'), (40, 1, 'D'), (41, 1, 'If'),
  (50, 2, 'D'), (51, 2, 'If'), (52, 2, 'Port'), (53, 2, 'Port'),
  (60, 2, 'D'), (61, 2, 'If'), (70, 2, 'D'), (71, 2, 'If');
INSERT INTO desclink (Parent, Child) VALUES
  (10, 11), (10, 12), (10, 13), (10, 14), (10, 15), (13, 20), (20, 21), (14, 30), (30, 31), (15, 40), (40, 41),
  (50, 51), (50, 52), (50, 53), (52, 60), (60, 61), (53, 70), (70, 71);
INSERT INTO devicedesc VALUES
  (1, 10, 'core-switch', 1), (2, 20, 'office-pc', 0), (3, 30, 'printer', 1), (4, 40, 'laptop', 0),
  (5, 50, 'lab-router', 1), (6, 60, 'lab-server', 1), (7, 70, 'lab-sensor', 0);
INSERT INTO ifdesc VALUES
  (1, 11, '10.1.0.1', '00:10:00:00:00:01', 1, 0), (2, 21, '10.1.0.20', '00:10:00:00:00:20', 1, 0),
  (3, 31, '10.1.0.30', '00:10:00:00:00:30', 1, 1200), (4, 41, '10.1.0.40', '00:10:00:00:00:40', 1, 300),
  (5, 51, '10.2.0.1', '00:20:00:00:00:01', 1, 0), (6, 61, '10.2.0.60', '00:20:00:00:00:60', 1, 0),
  (7, 71, '10.2.0.70', '00:20:00:00:00:70', 1, 0);
INSERT INTO portdesc VALUES
  (1, 12, 1, 1), (2, 13, 0, 2), (3, 14, 0, 3), (4, 15, 0, 4), (5, 52, 1, 1), (6, 53, 0, 2);

-- Ping thresholds (tpl 7) on every interface, bandwidth thresholds (tpl 5) on four of them.
INSERT INTO threshold VALUES
  (101, 11), (102, 21), (103, 31), (104, 41), (105, 51), (106, 61), (107, 71),
  (201, 11), (202, 21), (205, 51), (206, 61);
INSERT INTO adjthr VALUES
  (101, 7), (102, 7), (103, 7), (104, 7), (105, 7), (106, 7), (107, 7), (201, 5), (202, 5), (205, 5), (206, 5);

-- Events with descid 1..3 are the scanner's own and are never shown.
INSERT INTO event (DescId, Occurred, IpAddress, Description, type, class) VALUES
  (1, NOW() - INTERVAL 3 DAY, '', 'Scanner started', 0, 0),
  (20, NOW() - INTERVAL 2 DAY, '10.1.0.20', 'New device office-pc found', 1, 1),
  (30, NOW() - INTERVAL 2 DAY, '10.1.0.30', 'Device printer disconnected', 2, 103),
  (60, NOW() - INTERVAL 1 DAY, '10.2.0.60', 'New device lab-server found', 1, 1),
  (70, NOW() - INTERVAL 270 MINUTE, '10.2.0.70', 'Device lab-sensor moved', 3, 6),
  (70, NOW() - INTERVAL 150 MINUTE, '10.2.0.70', 'Device lab-sensor connected', 1, 1),
  (20, NOW() - INTERVAL 90 MINUTE, '10.1.0.20', 'IP address of office-pc changed', 5, 7),
  (40, NOW() - INTERVAL 20 MINUTE, '10.1.0.40', 'Device laptop disconnected', 2, 103),
  (21, NOW() - INTERVAL 10 MINUTE, '10.1.0.20', 'Ping time over threshold on 10.1.0.20', 4, 105);

-- Six hours of samples: the minutes (now - 359) .. now.
INSERT INTO adjthrsample (ThreshId, SampleNo, V1, V2, V3)
WITH RECURSIVE minutes (m) AS (SELECT 0 UNION ALL SELECT m + 1 FROM minutes WHERE m < 359)
SELECT t.ThreshId, FLOOR(UNIX_TIMESTAMP() / 60) - m.m,
  CASE WHEN a.Tpl = 7 THEN 2 + MOD(m.m * 7 + t.ThreshId, 40) ELSE MOD(m.m * 3 + t.ThreshId, 60) END,
  CASE WHEN a.Tpl = 7 THEN IF(t.DescId IN (31, 41) AND m.m < 20, 1, 0) ELSE MOD(m.m * 5 + t.ThreshId, 80) END,
  CASE WHEN a.Tpl = 7 THEN IF(MOD(m.m * 7 + t.ThreshId, 40) > 36, 1, 0) ELSE IF(MOD(m.m * 3 + t.ThreshId, 60) > 55, 1, 0) END
FROM threshold t JOIN adjthr a ON a.ThreshId = t.ThreshId, minutes m;
