// Host platform stand-in (kd.bos): a small seeded sample for the example and the tests: an org,
// two sequences with families and classes at two levels, a grade and a level scheme with their
// grades and levels (in the store and in the SQL tables), change descriptions, and a job with two
// versions, the newer one with a change event.
package kd.bos.host;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;

public class Sample {

    public long user;
    public long userWithoutName;
    public long org;
    public long seqA;
    public long seqB;
    public long familyA;
    public long familyB;
    public long classA;
    public long classA2;
    public long classB;
    public long gradeScm;
    public long[] grades = new long[3];
    public long levelScm;
    public long[] levels = new long[3];
    public long disableDesc;
    public long reason;
    public long changeType;
    public long jobOld;
    public long jobNew;

    public static Sample seed() {
        Sample s = new Sample();
        s.user = id(Host.record("bos_user", "name", "张三"));
        s.userWithoutName = id(Host.record("bos_user"));
        s.org = id(Host.record("bos_org", "name", "总部", "number", "ORG01"));
        s.seqA = id(Host.record("hbjm_jobseqhr", "number", "S01", "name", "管理序列", "org", s.org, "enable", "1"));
        s.seqB = id(Host.record("hbjm_jobseqhr", "number", "S02", "name", "专业序列", "org", s.org, "enable", "1"));
        s.familyA = id(Host.record("hbjm_jobfamilyhr", "number", "F01", "name", "行政族", "jobseq", s.seqA, "org", s.org, "enable", "1"));
        s.familyB = id(Host.record("hbjm_jobfamilyhr", "number", "F02", "name", "研发族", "jobseq", s.seqB, "org", s.org, "enable", "1"));
        s.classA = id(Host.record("hbjm_jobclasshr", "number", "C01", "name", "行政类", "jobfamily", s.familyA, "jobseq", s.seqA,
            "jobclasslevel", 1, "org", s.org, "enable", "1"));
        s.classA2 = id(Host.record("hbjm_jobclasshr", "number", "C0101", "name", "行政助理类", "jobfamily", s.familyA, "jobseq", s.seqA,
            "jobclasslevel", 2, "parent", s.classA, "org", s.org, "enable", "1"));
        s.classB = id(Host.record("hbjm_jobclasshr", "number", "C02", "name", "软件类", "jobfamily", s.familyB, "jobseq", s.seqB,
            "jobclasslevel", 1, "org", s.org, "enable", "1"));
        s.gradeScm = id(Host.record("hbjm_jobgradescmhr", "number", "GS01", "name", "职等方案", "enable", "1"));
        s.levelScm = id(Host.record("hbjm_joblevelscmhr", "number", "LS01", "name", "职级方案", "enable", "1"));
        for (int i = 0; i < 3; i++) {
            s.grades[i] = id(Host.record("hbjm_jobgradehr", "name", "P" + (i + 1), "jobgradeseq", i + 1, "jobgradescm", s.gradeScm));
            DB.execute("hr", "insert into t_hbjm_jobgrade (fid, fjobgradeid, fjobgradeseq) values (?, ?, ?)", s.gradeScm, s.grades[i], i + 1);
            s.levels[i] = id(Host.record("hbjm_joblevelhr", "name", "L" + (i + 1), "joblevelseq", i + 1, "joblevelscm", s.levelScm));
            DB.execute("hr", "insert into t_hbjm_joblevel (fid, fjoblevelid, fjoblevelseq) values (?, ?, ?)", s.levelScm, s.levels[i], i + 1);
        }
        s.disableDesc = id(Host.record("hbjm_changedesc", "name", "岗位撤销"));
        s.reason = id(Host.record("hbjm_changereason", "name", "组织调整"));
        s.changeType = id(Host.record("hbjm_changetype", "name", "职位变更"));
        long event = id(Host.record("hbjm_jobchangeevent", "changereason", s.reason, "changetype", s.changeType));
        DynamicObject jobNew = job(s, "高级软件工程师", "2025-01-01", s.user, "1");
        jobNew.set("changeevent", event);
        s.jobNew = id(jobNew);
        jobNew.set("boid", s.jobNew);
        Host.save(jobNew);
        DynamicObject jobOld = job(s, "软件工程师", "2024-01-01", s.userWithoutName, "0");
        jobOld.set("boid", s.jobNew);
        s.jobOld = id(Host.save(jobOld));
        return s;
    }

    private static DynamicObject job(Sample s, String name, String bsed, long modifier, String current) {
        return Host.record("hbjm_jobhr", "number", "J001", "name", name, "bsed", date(bsed), "bsled", date("2999-12-31"),
            "modifier", modifier, "iscurrentversion", current, "datastatus", "1", "enable", "1", "useorg", s.org,
            "jobseq", s.seqB, "jobfamily", s.familyB, "jobclass", s.classB,
            "lowjobgrade", s.grades[0], "highjobgrade", s.grades[1], "lowjoblevel", s.levels[0], "highjoblevel", s.levels[2]);
    }

    public static Date date(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static long id(DynamicObject record) {
        return record.getLong("id");
    }
}
