/*
 * Holds one user's profile, filled from a server JSON object by update(), which the constructor
 * also runs. Most string setters turn the literal "null", which org.json's optString yields for a
 * JSON null, into an empty string, so getters return "" instead of that text. Age is derived from
 * the birthday when one is set. The preferred age range is kept as a 1-based index into strAges.
 * Photos live in a list that update() rebuilds whenever the JSON carries a "photos" key.
 */
package com.sun.tuituizu.model;

import com.valnevex.lib.baseworld.utils.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfo implements Serializable {

	private static final long serialVersionUID = -8790188133548845486L;
	private String id;
	private String username;
	private int age;
	private String birthday;
	private String degree;
	private int high;
	private int weight;
	private String professional;
	private String livetype;
	private String triptype;
	private String maritalstatus;
	private String smoke;
	private String drink;
	private String preference;
	private String interest;
	private String qianming;
	private String personPic;
	private String personPic1;
	private String backgroundPic;
	private String nickname;
	private String email;
	private String password;
	private String address;
	private String sex;
	private String constellation;
	private String blood;
	private String somatotype;
	private String hairstyle;
	private String attractiveposition;
	private String oppositsextype;
	private String hopefind;
	private String place;
	private int ages;
	/**
	 * Six age ranges separated by '|'. ages is a 1-based position in this list, and 0 means none
	 * is chosen.
	 */
	private String strAges = "18~25岁|26~33岁|34~41岁|42~49岁|50~57岁|58~63岁";
	private String incomes;
	private String income;
	private String highs;
	private String expectdegree;
	private String phone;
	private String QQ;
	private String weixin;
	private String nxdb;
	private int liwuQuantity;
	private int isvalid;
	private int attention;
	/**
	 * Created only by the constructor when the JSON is non-null. With a null argument it stays
	 * null until setPhotos is called.
	 */
	private ArrayList<PhotoInfo> photos;
	
	/**
	 * The list must exist before update() runs, because update() clears and fills it.
	 */
	public AccountInfo(JSONObject d){
		if(d != null){
			photos = new ArrayList<PhotoInfo>();
			
			update(d);
		}
	}
	
	public void update(JSONObject d){
		// id and nickname are read with getString, so a missing key throws. The catch prints the
		// exception and skips every assignment after that point, leaving earlier fields set.
		try{
			this.setId(d.getString("id"));
			// Numeric fields use optInt, so a missing or non-numeric value becomes 0 instead of
			// aborting.
			this.setHigh(d.optInt("high"));
			this.setWeight(d.optInt("weight"));
			this.setBirthday(d.optString("birthday"));
			this.setProfessional(d.optString("professional"));
			this.setLivetype(d.optString("livetype"));
			this.setTriptype(d.optString("triptype"));
			this.setMaritalstatus(d.optString("maritalstatus"));
			this.setSmoke(d.optString("smoke"));
			this.setDrink(d.optString("drink"));
			this.setPreference(d.optString("preference"));
			this.setInterest(d.optString("interest"));
			this.setDegree(d.optString("degree"));
			this.setIncome(d.optString("income"));
			this.setLiwuQuantity(d.optInt("liwuQuantity"));
			// A nested "account" object supplies the login-related fields, and in that case age is
			// left unchanged. Otherwise the fields come from the top level, where age is also read
			// and username, background picture and email are left untouched.
			if(d.has("account")){
				JSONObject user = d.getJSONObject("account");
				this.setUsername(user.getString("username"));
				setPersonPic(user.optString("personPic"));
				setBackgroundPic(user.optString("backgroundPic"));
				this.setNickname(user.getString("nickname"));
				this.setQianming(user.optString("qianming"));
				this.setPassword(user.optString("password"));
				this.setAddress(user.optString("address"));
				this.setSex(user.optString("sex"));
				this.setEmail(user.optString("email"));
			}else{
				setPersonPic(d.optString("personPic"));
				this.setNickname(d.getString("nickname"));
				this.setQianming(d.optString("qianming"));
				this.setPassword(d.optString("password"));
				this.setAddress(d.optString("address"));
				this.setSex(d.optString("sex"));
				this.setAge(d.optInt("age"));
			}
			this.setConstellation(d.optString("constellation"));
			this.setBlood(d.optString("blood"));
			this.setSomatotype(d.optString("somatotype"));
			this.setHairstyle(d.optString("hairstyle"));
			this.setAttractiveposition(d.optString("attractiveposition"));
			this.setOppositsextype(d.optString("oppositsextype"));
			this.setHopefind(d.optString("hopefind"));
			this.setPlace(d.optString("place"));
			this.setAges(d.optInt("ages"));
			this.setIncomes(d.optString("incomes"));
			this.setHighs(d.optString("highs"));
			this.setExpectdegree(d.optString("expectdegree"));
			this.setPhone(d.optString("phone"));
			this.setQQ(d.optString("qq"));
			this.setWeixin(d.optString("weixin"));
			this.setNxdb(d.optString("nxdb"));
			// Defaults to 0 when the key is missing or not a number.
			this.setAttention(d.optInt("attention",0));
			
			// photos
			if (d.has("photos"))
			{
				// convert the json array to photo infos
				photos.clear();
				// A "photos" key that is not an array leaves the list cleared and empty. Each
				// element needs both id and photoSrc; a missing one stops the loop, and the photos
				// added so far are kept.
				JSONArray array = d.optJSONArray("photos");
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						PhotoInfo photo = new PhotoInfo(obj.getString("id"), obj
								.getString("photoSrc"));
						photos.add(photo);
					}
				}
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void setId(String id){
		this.id = id;
	}
	
	public String getId(){
		return this.id;
	}
	
	public void setUsername(String username){
		this.username = username;
	}
	
	public String getUsername(){
		return this.username;
	}
	
	public void setAge(int age){
		this.age = age;
	}
	
	/**
	 * Returns the stored age unless a usable birthday is present. In that case it counts full
	 * years from the birthday to today, and a birthday in the future gives 0.
	 */
	public int getAge() {
		int age = this.age;
		// Skips the calculation for an unset birthday as well as for "" or the literal "null".
		// setBirthday already turns "null" into "", but the field is null before any setter runs.
		if (birthday != null && !birthday.equals("") && !birthday.equals("null")) {
			Calendar bron = Calendar.getInstance();
			Calendar now = Calendar.getInstance();
			now.setTime(new Date());
			bron.setTime(DateUtils.getDate(this.birthday, "yyyy-MM-dd"));
			if (bron.after(now)) {
				return 0;
			}
			// Example: born in July of year Y, today in May of year Y+24: 24, minus one
			// because the birthday has not come yet, gives 23.
			age = now.get(Calendar.YEAR) - bron.get(Calendar.YEAR);
			// One year is taken off when today's month falls before the birthday's month, or the
			// months match and today's day falls before the birthday's day.
			if (now.get(Calendar.MONTH) < bron.get(Calendar.MONTH)
					|| (now.get(Calendar.MONTH) == bron.get(Calendar.MONTH)
					&& now.get(Calendar.DAY_OF_MONTH) < bron.get(Calendar.DAY_OF_MONTH))) {
				age--;
			}
		}
		return age;
	}
	/**
	 * Same whole-year count for an explicit date, where month follows Calendar's zero-based
	 * numbering, so May is 4. Example: called with (Y, 4, 10) on May 9 of year Y+24, it computes
	 * 24, then subtracts one because the tenth has not arrived, giving 23.
	 */
	public int getAge(int year,int month,int day)
	{
		int age;
        Calendar bron = Calendar.getInstance();
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        bron.set(year, month, day);
        if (bron.after(now)) {
            return 0;
        }
        age = now.get(Calendar.YEAR) - bron.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < bron.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == bron.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < bron.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
	}
	
	public void setDegree(String degree){
		this.degree = degree.equals("null") ? "" : degree;
	}
	
	public String getDegree(){
		return this.degree;
	}

	public void setHigh(int high){
		this.high = high;
	}
	
	public int getHigh(){
		return this.high;
	}

	public void setWeight(int weight){
		this.weight = weight;
	}
	
	public int getWeight(){
		return this.weight;
	}
	
	public void setBirthday(String birthday){
		// Strips a midnight time suffix so only the yyyy-MM-dd part that getAge parses remains.
		// The longest suffix is tested first, because replacing " 00:00" in a value ending "
		// 00:00:00.0" would leave ":00.0" behind. A "null" input becomes "" and matches none of
		// the branches.
		this.birthday = birthday.equals("null") ? "" : birthday;
                if (this.birthday.contains(" 00:00:00.0")){
                    this.birthday = this.birthday.replace(" 00:00:00.0", "");
                }else if (this.birthday.contains(" 00:00:00")){
                    this.birthday = this.birthday.replace(" 00:00:00", "");
                }else if (this.birthday.contains(" 00:00")){
                    this.birthday = this.birthday.replace(" 00:00", "");
                }
	}
	
	public String getBirthday(){
		return this.birthday;
	}
	
	public void setProfessional(String professional){
		this.professional = professional.equals("null") ? "" : professional;
	}
	
	public String getProfessional(){
		return this.professional;
	}

	public void setLivetype(String livetype){
		this.livetype = livetype.equals("null") ? "" : livetype;
	}
	
	public String getLivetype(){
		return this.livetype;
	}
	
	public void setTriptype(String triptype){
		this.triptype = triptype.equals("null") ? "" : triptype;
	}
	
	public String getTriptype(){
		return this.triptype;
	}
	
	public void setMaritalstatus(String maritalstatus){
		this.maritalstatus = maritalstatus.equals("null") ? "" : maritalstatus;
	}
	
	public String getMaritalstatus(){
		return this.maritalstatus;
	}
	
	public String getSmoke() {
		return smoke;
	}

	public void setSmoke(String smoke) {
		this.smoke = smoke.equals("null") ? "" : smoke;
	}

	public String getDrink() {
		return drink;
	}

	public void setDrink(String drink) {
		this.drink = drink.equals("null") ? "" : drink;
	}

	public String getPreference() {
		return preference;
	}

	public void setPreference(String preference) {
		this.preference = preference.equals("null") ? "" : preference;
	}

	public String getInterest() {
		return interest;
	}

	public void setInterest(String interest) {
		this.interest = interest.equals("null") ? "" : interest;
	}

	public String getQianming() {
		return qianming;
	}

	public void setQianming(String qianming) {
		this.qianming = qianming.equals("null") ? "" : qianming;
	}
	
	public String getPersonPic(){
		return personPic;
	}
	
	public void setPersonPic(String personPic){
		this.personPic = personPic.equals("null") ? "" : personPic;
	}

	public String getBackgroundPic() {
		return backgroundPic;
	}

	public void setBackgroundPic(String backgroundPic) {
		this.backgroundPic = backgroundPic.equals("null") ? "" : backgroundPic;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email.equals("null") ? "" : email;
	}
	
	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address.equals("null") ? "" : address;
	}
	
	public String getIncome() {
		return income;
	}

	public void setIncome(String income) {
		// Unlike most setters here, income, nickname, username and password are stored as given,
		// so the literal "null" is not converted.
		this.income = income;
	}
	
	/**
	 * Returns the field itself, so changes the caller makes to the list affect this object.
	 */
	public ArrayList<PhotoInfo> getPhotos(){
		return this.photos;
	}
	
	public void setPhotos(ArrayList<PhotoInfo> photos){
		this.photos = photos;
	}

	/**
	 * Linear search that returns the first photo whose URL equals url, or null when none does.
	 * photos must be non-null.
	 */
	public PhotoInfo getPhotoIdByUrl(String url){
		PhotoInfo info = null;
		for (Iterator<PhotoInfo> iterator = this.photos.iterator(); iterator
				.hasNext();)
		{
			PhotoInfo p = iterator.next();
			if(p.getUrl().equals(url))
			{
				info = p;
				break;
			}
		}
		
		return info;
	}
	
	public void deletePhotoInfo(PhotoInfo info)
	{
		// Removes the first element equal to info according to PhotoInfo's equals. Nothing happens
		// if no element matches.
		this.photos.remove(info);
	}
	
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		// Also accepts a null argument and stores "" for it, as it does for "null".
		if (sex!=null&&!sex.equals("null"))
			this.sex = sex;
		else {
			this.sex = "";
		}
	}

	public int getLiwuQuantity() {
		return liwuQuantity;
	}

	public void setLiwuQuantity(int liwuQuantity) {
		this.liwuQuantity = liwuQuantity;
	}

	public String getConstellation() {
		return this.constellation;
	}

	public void setConstellation(String constellation) {
		// An empty or "null" constellation is stored as the placeholder "保密" rather than "", so
		// after this setter the value is never empty.
		if (constellation.equals("null")||constellation.equals("")) {
			this.constellation = "保密";
		}
		else
			this.constellation = constellation;
	}

	public String getBlood() {
		return blood;
	}

	public void setBlood(String blood) {
		if (blood.equals("null")) {
			this.blood = "";
		}
		else
			this.blood = blood;
	}

	public String getSomatotype() {
		return somatotype;
	}

	public void setSomatotype(String somatotype) {
		if (somatotype.equals("null")) {
			this.somatotype = "";
		} else {
			this.somatotype = somatotype;
		}
		
	}

	public String getHairstyle() {
		return hairstyle;
	}

	public void setHairstyle(String hairstyle) {
		if(hairstyle.equals("null"))
			this.hairstyle = "";
		else
			this.hairstyle = hairstyle;
	}

	public String getAttractiveposition() {
		return attractiveposition;
	}

	public void setAttractiveposition(String attractiveposition) {
		if(attractiveposition.equals("null")){
			this.attractiveposition = "";
 		}else 
		this.attractiveposition = attractiveposition;
	}

	public String getOppositsextype() {
		return oppositsextype;
	}

	public void setOppositsextype(String oppositsextype) {
		if(oppositsextype.equals("null")){
			this.oppositsextype = "";
		}else
			this.oppositsextype = oppositsextype;
	}

	public String getHopefind() {
		return hopefind;
	}

	public void setHopefind(String hopefind) {
		if(hopefind.equals("null")){
			this.hopefind = "";
		}else
		this.hopefind = hopefind;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		if(place.equals("null")){
			this.place = "";
		}else
		this.place = place;
	}

	public int getAges() {
		return ages;
	}
	
	public String getAgesDesc(){
		String[] lists = strAges.split("\\|");
		// Maps the 1-based index to its label. For example, ages 2 gives "26~33岁", while 0 or
		// anything above 6 gives "".
		return ages > 0 && ages <= lists.length ? lists[ages - 1] : "";
	}
	
	/**
	 * Reverse of getAgesDesc: scans from the last label down and returns the matching 1-based
	 * position, or 0 when val matches no label. For example, "34~41岁" gives 3.
	 */
	public int getAgesIndex(String val){
		String[] lists = strAges.split("\\|");
		int i = lists.length;
		while (i > 0 && !val.equals(lists[i - 1]))
			i--;
		return i;
	}

	public void setAges(int ages) {
		this.ages = ages;
	}

	public String getIncomes() {
		return incomes;
	}

	public void setIncomes(String incomes) {
		// An income range of "0" is treated as unset, the same as "null".
		if (incomes.equals("0")||incomes.equals("null")) {
			this.incomes = "";
		}
		else
			this.incomes = incomes;
		
	}

	public String getHighs() {
		return highs;
	}

	public void setHighs(String highs) {
		// A value of "0" is treated as unset, the same as "null".
		if(highs.equals("0")||highs.equals("null")){
			this.highs = "";
		}else
			this.highs = highs;
	}

	public String getExpectdegree() {
		return expectdegree;
	}

	public void setExpectdegree(String expectdegree) {
		if(expectdegree.equals("null")){
			this.expectdegree = "";
		}else
			this.expectdegree = expectdegree;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		if(phone.equals("null")){
			this.phone = "";
		}else
			this.phone = phone;
	}

	public String getQQ() {
		return QQ;
	}

	public void setQQ(String qQ) {
		if(qQ.equals("null")){
			QQ = "";
		}else
			QQ = qQ;
	}

	public String getWeixin() {
		return weixin;
	}

	public void setWeixin(String weixin) {
		if(weixin.equals("null")){
			this.weixin = "";
		}else
			this.weixin = weixin;
	}

	public String getNxdb() {
		return nxdb;
	}

	public void setNxdb(String nxdb) {
		if (nxdb.equals("null")) {
			this.nxdb = "";
		}
		else
			this.nxdb = nxdb;
	}

	/**
	 * isvalid and personPic1 are never filled by update(); they change only through their setters.
	 */
	public int getIsvalid() {
		return isvalid;
	}

	public void setIsvalid(int isvalid) {
		this.isvalid = isvalid;
	}

	public String getPersonPic1() {
		return personPic1;
	}

	public void setPersonPic1(String personPic1) {
		this.personPic1 = personPic1;
	}
	public int getAttention() {
		return attention;
	}

	public void setAttention(int attention) {
		this.attention = attention;
	}
}
