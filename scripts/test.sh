#!/usr/bin/env bash
# Builds and runs every test on a Debian machine: installs Redis, PostgreSQL and MariaDB from
# Debian's packages when missing, starts them on localhost, creates the test databases and user
# (mw/mw, database mw), then runs Maven.
set -euo pipefail
cd "$(dirname "$0")/.."

missing=()
command -v redis-server >/dev/null || missing+=(redis-server)
command -v pg_ctlcluster >/dev/null || missing+=(postgresql)
command -v mariadbd >/dev/null || missing+=(mariadb-server)
if [ ${#missing[@]} -gt 0 ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${missing[@]}" >/dev/null
fi

redis-cli ping >/dev/null 2>&1 || redis-server --daemonize yes --bind 127.0.0.1 --port 6379

# PostgreSQL: the async client speaks md5, not SCRAM, so the test user gets an md5 password.
PG_VER=$(ls /etc/postgresql | sort -n | tail -1)
HBA=/etc/postgresql/$PG_VER/main/pg_hba.conf
grep -q "^host mw mw" "$HBA" || sed -i '1i host mw mw 127.0.0.1/32 md5\nhost mw mw ::1/128 md5' "$HBA"
pg_ctlcluster "$PG_VER" main start 2>/dev/null || pg_ctlcluster "$PG_VER" main reload
until pg_isready -q -h localhost; do sleep 1; done
su postgres -c "psql -qtAc \"SET password_encryption='md5'; DO \\\$\\\$BEGIN IF NOT EXISTS (SELECT FROM pg_roles WHERE rolname='mw') THEN CREATE ROLE mw LOGIN PASSWORD 'mw'; ELSE ALTER ROLE mw PASSWORD 'mw'; END IF; END\\\$\\\$;\""
su postgres -c "psql -qtAc \"SELECT 1 FROM pg_database WHERE datname='mw'\"" | grep -q 1 || su postgres -c "createdb -O mw mw"

# MariaDB
if ! mariadb-admin ping >/dev/null 2>&1; then
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
  (mysqld_safe --bind-address=127.0.0.1 >/dev/null 2>&1 &)
  for _ in $(seq 30); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb -e "CREATE DATABASE IF NOT EXISTS mw; CREATE USER IF NOT EXISTS 'mw'@'localhost' IDENTIFIED BY 'mw'; CREATE USER IF NOT EXISTS 'mw'@'127.0.0.1' IDENTIFIED BY 'mw'; GRANT ALL ON mw.* TO 'mw'@'localhost'; GRANT ALL ON mw.* TO 'mw'@'127.0.0.1';"

mvn -B verify
