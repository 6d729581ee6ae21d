-- The data bus schema of one bus, in its plainest working form (H2, Oracle mode). @BUS@ is the bus
-- name in upper case, @INSTID@ the instance id of its bus row. Statements end with ";" at line end.
CREATE SCHEMA IF NOT EXISTS JEMUSER;

CREATE TABLE TABDFB@BUS@ (
  instid VARCHAR2(64) PRIMARY KEY, version VARCHAR2(32), scn NUMBER,
  sysiid VARCHAR2(256), sysaid VARCHAR2(256), glbiid VARCHAR2(256), glbaid VARCHAR2(256), ixnaid VARCHAR2(256),
  maxrxnretry NUMBER, state VARCHAR2(64), creatdate VARCHAR2(32),
  tokttldiff NUMBER, tokttlcalldiff NUMBER, tokttldatdiff NUMBER, tokclnttldiff NUMBER, rxnttldiff NUMBER,
  gccycle NUMBER, epoch NUMBER, epochnext NUMBER);

CREATE TABLE TABPRS@BUS@ (
  prsseq NUMBER PRIMARY KEY, iid VARCHAR2(256), aid VARCHAR2(256), retiid VARCHAR2(256), retaid VARCHAR2(256),
  handle BLOB, handlelen NUMBER, rethandle BLOB, rethandlelen NUMBER, prspeid VARCHAR2(256),
  funpolytup BLOB, funpolytuplen NUMBER, retpolytup BLOB, retpolytuplen NUMBER,
  excretpolytup BLOB, excretpolytuplen NUMBER, cmpltag VARCHAR2(4000), callindx NUMBER,
  state VARCHAR2(64), flags NUMBER, prsstart VARCHAR2(32), prsend VARCHAR2(32),
  ixnoriginatorusrid VARCHAR2(4000), epoch NUMBER);

CREATE TABLE TABRXN@BUS@ (
  rxnseq NUMBER PRIMARY KEY, iid VARCHAR2(256), aid VARCHAR2(256), rid VARCHAR2(256), recursid NUMBER,
  handle BLOB, handlelen NUMBER, prspeid VARCHAR2(256), rxnpeid VARCHAR2(256), grpid VARCHAR2(256), vid NUMBER,
  funpolytup BLOB, funpolytuplen NUMBER, totmattups NUMBER, mattupsprops BLOB, mattupspropslen NUMBER,
  retrycnt NUMBER, state VARCHAR2(64), status VARCHAR2(64), type VARCHAR2(64), flags NUMBER, rxnpri NUMBER,
  rxnttl VARCHAR2(32), descr VARCHAR2(4000), rxndate NUMBER, rxnstart VARCHAR2(32), rxnend VARCHAR2(32),
  schemausrid VARCHAR2(256), schemamsgid VARCHAR2(256), auxctx BLOB, auxctxlen NUMBER, epoch NUMBER,
  tokttldiff NUMBER, tokttlcalldiff NUMBER, tokttldatdiff NUMBER, tokclnttldiff NUMBER, rxnttldiff NUMBER);

CREATE TABLE TABRTL@BUS@ (
  mattupseq NUMBER PRIMARY KEY, matindx NUMBER, tokiid VARCHAR2(256), tokaid VARCHAR2(256), tag VARCHAR2(4000),
  vid NUMBER, vidtype VARCHAR2(64), polycnd CLOB, polycndlen NUMBER, iid VARCHAR2(256), aid VARCHAR2(256),
  rid VARCHAR2(256), recursid NUMBER, objclassname VARCHAR2(4000), state VARCHAR2(64), type VARCHAR2(64),
  flags NUMBER, rxnpri NUMBER, timeout VARCHAR2(32), rxnttl VARCHAR2(32), rxndate NUMBER, tokseq NUMBER,
  scpiid VARCHAR2(4000), scpaid VARCHAR2(4000), epoch NUMBER);

CREATE TABLE TABTOK@BUS@ (
  tokseq NUMBER PRIMARY KEY, prevtokseq NUMBER, nexttokseq NUMBER, aliastokseq NUMBER, readers NUMBER,
  consumer VARCHAR2(4000), status VARCHAR2(64), iid VARCHAR2(256), aid VARCHAR2(256), tag VARCHAR2(4000),
  classtag VARCHAR2(4000), vid NUMBER, prevvid NUMBER, nextvid NUMBER, polycnd CLOB, polycndlen NUMBER,
  objinst BLOB, objinstlen NUMBER, textinst CLOB, textinstlen NUMBER, undoentry BLOB, undoentrylen NUMBER,
  state VARCHAR2(64), op VARCHAR2(64), reason VARCHAR2(64), type VARCHAR2(64), flags NUMBER,
  tokttl VARCHAR2(32), tokclnttl VARCHAR2(32), toktime VARCHAR2(32), schemausrid VARCHAR2(256),
  schemamsgid VARCHAR2(256), auxctx BLOB, auxctxlen NUMBER, descr VARCHAR2(4000), epoch NUMBER);

CREATE TABLE TABTRK@BUS@ (
  trkseq NUMBER PRIMARY KEY, tokseq NUMBER, instid VARCHAR2(64), iid VARCHAR2(256), aid VARCHAR2(256),
  handle BLOB, rid VARCHAR2(256), recursid NUMBER, op VARCHAR2(64), reason VARCHAR2(64), toiid VARCHAR2(256),
  toaid VARCHAR2(256), tohandle BLOB, toprspeid VARCHAR2(256), torxnpeid VARCHAR2(256),
  description VARCHAR2(4000), trkdate VARCHAR2(32), schemausrid VARCHAR2(256), schemamsgid VARCHAR2(256),
  direction VARCHAR2(64), epoch NUMBER);

CREATE SEQUENCE SEQPRS@BUS@;
CREATE SEQUENCE SEQRXN@BUS@;
CREATE SEQUENCE SEQRTL@BUS@;
CREATE SEQUENCE SEQTOK@BUS@;
CREATE SEQUENCE SEQTRK@BUS@;

INSERT INTO TABDFB@BUS@ (instid, version, scn, sysiid, sysaid, glbiid, glbaid, ixnaid, maxrxnretry, state,
  creatdate, gccycle, epoch, epochnext)
  VALUES ('@INSTID@', '1', 0, 'JEMSYSIID', 'JEMSYSAID', 'JEMGLBIID', 'JEMGLBAID', 'JEMIXNAID', 5, 'DFBST_VALID',
  TO_CHAR(SYSDATE, 'DD-MON-YYYY:HH24:MI:SS'), 0, 1, 2);

-- retrieveActiveData's stored function: the latest valid token of a tag, see JEMJspToken.
CREATE ALIAS IF NOT EXISTS JEMUSER."JEMJSP$$JEMTOKEN$RETRADATA" FOR 'oracle.aurora.jem.JEMJspToken.retrAData';
