/*
 * Read-only model of one question as the server sends it; the nested Specialty names the
 * question's specialty and links to its parent through parentSpecialty. The tests build it with
 * Gson from objects shaped like {id, problem, specialty:{name, parentSpecialty:{name}}}, so each
 * field's name is the JSON key that fills it.
 */
package com.norvefen.lxl.znytesttwo.mBean;

/**
 * 服务器下发的题目（pull.html、pullUpdate.html），字段名即服务器的JSON键
 */
public class MyTitle {
    private String id;
    private String problem;
    private String option;
    private String answer;
    private String provenance;
    private String problemImgSrc;
    private String type;
    private String createDate;
    private String analysis;
    private Specialty specialty;

    public String getId() {
        return id;
    }

    public String getProblem() {
        return problem;
    }

    public String getOption() {
        return option;
    }

    public String getAnswer() {
        return answer;
    }

    public String getProvenance() {
        return provenance;
    }

    public String getProblemImgSrc() {
        return problemImgSrc;
    }

    public String getType() {
        return type;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getAnalysis() {
        return analysis;
    }

    public Specialty getSpecialty() {
        return specialty;
    }

    /**
     * 专业，parentSpecialty是它的上级专业
     */
    public static class Specialty {
        private String name;
        /**
         * A null parent ends the chain; a non-null one is another Specialty, which may have its
         * own parent.
         */
        private Specialty parentSpecialty;

        public String getName() {
            return name;
        }

        public Specialty getParentSpecialty() {
            return parentSpecialty;
        }
    }
}
