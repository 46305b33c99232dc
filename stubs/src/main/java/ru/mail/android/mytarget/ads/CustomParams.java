// Stand-in for myTarget's SDK: the targeting an ad is made for (age, gender; unset is -1).
package ru.mail.android.mytarget.ads;

public class CustomParams {

    int age = -1;
    int gender = -1;

    public void setAge(int age) {
        this.age = age;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    /** The targeting as an ad made for it names it, e.g. "age 30, gender 2". */
    String describe() {
        return "age " + age + ", gender " + gender;
    }
}
