/*
 * Holds a user's profile and practice statistics as a plain mutable bean, with one getter and
 * setter per field and no logic. FirstFragment rebuilds it with Gson from the login JSON saved by
 * SpSaveData and reads only questionUpdateDate from it. Gson fills fields by matching JSON keys to
 * these field names, so renaming a field leaves it null or 0 without any error.
 */
package com.norvefen.lxl.znytesttwo.mBean;

/**
 * The class has only the implicit no-arg constructor. When a key is missing from the JSON, its int
 * field stays 0 and its String field stays null.
 */
public class LoginData {
   private String username;
   private String  spe;
   /**
    * Both practice-test values are kept as text, so any numeric parsing falls to the caller.
    */
   private String practiceTestBelielNumber;//测试通过率
   private String practiceTestBelielGrade;//测试信度
   /**
    * 综合练习等待时间
    */
   private String  practiceTestWaitTime;
   /**
    *  主观题评分等待时间
    */
   private String subjectiveItemWaitTime;

   //做过单选题的题目数量
   private int  radioNum;

   /**
    *   做过多选题的题目数量
    */
   private int  checkNum;

   /**
    *   做过判断题的题目数量
    */
   private int  judgeNum;
   /**
    * 多选正确率
    */
   private int checkSussNum;
   /**
    * 单选正确率
    */
   private int radioSussNum;
   /**
    * 判断题正确率
    */
   private int judgeSussNum;
   //总共答题数
   private String anser;
   //头像地址（相对路径）
   private String photo;
   //在线时间
   private String online;
   //考试成绩
   private int testTime;
   //登录次数
   private String loginNum;
   //题库更新日期
   private String questionUpdateDate;
   /**
    * The count fields below (radioNum, checkNum, judgeNum and the three SussNum fields) are ints.
    * In contrast, anser, online and loginNum are Strings, kept in whatever form they arrived.
    */
   public String getPracticeTestBelielGrade() {
      return practiceTestBelielGrade;
   }

   public void setPracticeTestBelielGrade(String practiceTestBelielGrade) {
      this.practiceTestBelielGrade = practiceTestBelielGrade;
   }

   public int getRadioNum() {
      return radioNum;
   }

   public void setRadioNum(int radioNum) {
      this.radioNum = radioNum;
   }

   /**
    * FirstFragment compares this value with String.equals against the time saved by
    * SpSaveData.setUpdateTime. Any textual difference, including formatting, counts as a
    * question-bank change and triggers an update request. After a full download, this value itself
    * is saved as that time.
    */
   public String getQuestionUpdateDate() {
      return questionUpdateDate;
   }

   public void setQuestionUpdateDate(String questionUpdateDate) {
      this.questionUpdateDate = questionUpdateDate;
   }

   public int getTestTime() {
      return testTime;
   }

   public void setTestTime(int testTime) {
      this.testTime = testTime;
   }



   public String getLoginNum() {
      return loginNum;
   }

   public void setLoginNum(String loginNum) {
      this.loginNum = loginNum;
   }

   public int getCheckNum() {
      return checkNum;
   }

   public void setCheckNum(int checkNum) {
      this.checkNum = checkNum;
   }

   public int getJudgeNum() {
      return judgeNum;
   }

   public void setJudgeNum(int judgeNum) {
      this.judgeNum = judgeNum;
   }

   public String getAnser() {
      return anser;
   }

   public void setAnser(String anser) {
      this.anser = anser;
   }

   public String getPhoto() {
      return photo;
   }

   public void setPhoto(String photo) {
      this.photo = photo;
   }

   public String getOnline() {
      return online;
   }

   public void setOnline(String online) {
      this.online = online;
   }

   public String getUsername() {
      return username;
   }

   public void setUsername(String username) {
      this.username = username;
   }

   public String getSpe() {
      return spe;
   }

   public void setSpe(String spe) {
      this.spe = spe;
   }

   public String getPracticeTestBelielNumber() {
      return practiceTestBelielNumber;
   }

   public void setPracticeTestBelielNumber(String practiceTestBelielNumber) {
      this.practiceTestBelielNumber = practiceTestBelielNumber;
   }

   public String getPracticeTestWaitTime() {
      return practiceTestWaitTime;
   }

   public void setPracticeTestWaitTime(String practiceTestWaitTime) {
      this.practiceTestWaitTime = practiceTestWaitTime;
   }



   public String getSubjectiveItemWaitTime() {
      return subjectiveItemWaitTime;
   }

   public void setSubjectiveItemWaitTime(String subjectiveItemWaitTime) {
      this.subjectiveItemWaitTime = subjectiveItemWaitTime;
   }

   public int getCheckSussNum() {
      return checkSussNum;
   }

   public void setCheckSussNum(int checkSussNum) {
      this.checkSussNum = checkSussNum;
   }

   public int getRadioSussNum() {
      return radioSussNum;
   }

   public void setRadioSussNum(int radioSussNum) {
      this.radioSussNum = radioSussNum;
   }

   public int getJudgeSussNum() {
      return judgeSussNum;
   }

   public void setJudgeSussNum(int judgeSussNum) {
      this.judgeSussNum = judgeSussNum;
   }
}
