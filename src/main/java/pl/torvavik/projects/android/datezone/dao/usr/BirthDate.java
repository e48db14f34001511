/*
 * Holds a birth date as separate day, month and year strings, plus a gender id. The constructor
 * sets all four values with no parsing or checks, and afterwards only the gender can be replaced,
 * through setGender.
 */
package pl.torvavik.projects.android.datezone.dao.usr;

public class BirthDate {
    private String _birthDay;
    private String _birthMonth;
    private String _birthYear;
    private String _genderId;

    public BirthDate(String day, String month, String year, String gender) {
        _birthDay=day;
        _birthMonth=month;
        _birthYear=year;
        _genderId = gender;
    }

    public String getDay() {
        return _birthDay;
    }

    public String getMonth() {
        return _birthMonth;
    }

    public String getYear() {
        return _birthYear;
    }

    public String getGender() {
        return _genderId;
    }

    public void setGender(String id) {
        _genderId = id;
    }
}
