#!/usr/bin/env bash
# Sets MariaDB up for ivDashboard and loads the stand-in of the scanner's database (torsano.sql):
# installs and starts MariaDB only where it is missing, lets root log in over TCP with an empty
# password (ivDashboard creates its own database as root), and gives the user netvue (with the
# password that ivDashboard grants it) read access to torsano. Where the server skips name
# resolution, TCP logins from 127.0.0.1 do not match @localhost, so netvue@127.0.0.1 gets the same
# rights, ivdashboard's included.
set -e
cd "$(dirname "$0")"
if ! command -v mariadbd >/dev/null && [ ! -x /usr/sbin/mariadbd ]; then
  apt-get update && DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
if ! mysqladmin ping --silent >/dev/null 2>&1; then
  start-stop-daemon --start --oknodo --background --exec /usr/sbin/mariadbd
  for i in $(seq 30); do mysqladmin ping --silent >/dev/null 2>&1 && break; sleep 1; done
fi
if ! mysql -uroot -h127.0.0.1 --password= -e 'SELECT 1' >/dev/null 2>&1; then
  mysql -uroot -e "ALTER USER root@localhost IDENTIFIED VIA mysql_native_password USING PASSWORD('') OR unix_socket;
    CREATE USER IF NOT EXISTS root@'127.0.0.1' IDENTIFIED BY ''; GRANT ALL ON *.* TO root@'127.0.0.1' WITH GRANT OPTION;"
fi
mysql -uroot < torsano.sql
for host in localhost 127.0.0.1; do
  mysql -uroot -e "CREATE USER IF NOT EXISTS netvue@'$host' IDENTIFIED BY 'DB_PASSWORD_PLACEHOLDER';
    GRANT SELECT, CREATE TEMPORARY TABLES ON torsano.* TO netvue@'$host';"
done
mysql -uroot -e "GRANT ALL PRIVILEGES ON ivdashboard.* TO netvue@'127.0.0.1'; FLUSH PRIVILEGES;"
echo "torsano stand-in loaded"
