CREATE TABLE IF NOT EXISTS t_hbjm_jobgrade (fid BIGINT, fjobgradeid BIGINT, fjobgradeseq INT);
CREATE TABLE IF NOT EXISTS t_hbjm_joblevel (fid BIGINT, fjoblevelid BIGINT, fjoblevelseq INT);
CREATE TABLE IF NOT EXISTS t_hbjm_jobfamilyscm (fjobfamilyid BIGINT, fjobscmid BIGINT, fjobgradescmid BIGINT, fjoblevelscmid BIGINT);
CREATE TABLE IF NOT EXISTS t_hbjm_jobscm (fid BIGINT, fjobgradescmid BIGINT, fjoblevelscmid BIGINT);
