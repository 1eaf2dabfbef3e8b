/*
 * Reads lookup data for a form from a local SQLite database: a place hierarchy (province,
 * district, commune, then village or compartment, then sub-compartment), a five-level ldlr
 * classification, and a tree list. Two helpers open a database handle and return null on any
 * failure. Each query method takes that handle and treats null as no data. Otherwise it maps the
 * rows into objects or strings, then closes both the cursor and the database before returning.
 * Because of that close, a caller must get a fresh handle for every query. Every list method
 * except getAllTree adds one placeholder entry when nothing matches, so callers always get a
 * non-empty list.
 */
package com.velbedex.libs.FormWizard.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velbedex.libs.FormWizard.Database.Adminitrative.ObjectCommune;
import com.velbedex.libs.FormWizard.Database.Adminitrative.ObjectCompartment;
import com.velbedex.libs.FormWizard.Database.Adminitrative.ObjectDistrict;
import com.velbedex.libs.FormWizard.Database.Adminitrative.ObjectProvince;
import com.velbedex.libs.FormWizard.Database.Adminitrative.ObjectSubcompartment;
import com.velbedex.libs.FormWizard.Database.Adminitrative.ObjectVillage;

import java.util.ArrayList;

public class DatabaseUtils 
{
	/**
	 * These table names are concatenated into the SQL strings below. They are public, static and
	 * not final, so reassigning one redirects later queries, except getLdlr_Level_6, which spells
	 * tbl_ldlr literally in its SQL.
	 */
	public static String tbl_compartment="tbl_compartment",tbl_sub_compartment="tbl_sub_compartment",tbl_village="tbl_village",
	tbl_commune="tbl_commune",tbl_district="tbl_district",tbl_province="tbl_province",tbl_ldlr="tbl_ldlr",tbl_tree="tbl_tree";

	/**
	 * Opens the database at path through the Context, creating it if absent. Any exception is
	 * swallowed and null returned, which the query methods treat as no data, so they answer with
	 * their placeholder results.
	 */
	public SQLiteDatabase initDatabase(Context context, String path)
	{
		try {
			return context.openOrCreateDatabase(path, SQLiteDatabase.CREATE_IF_NECESSARY, null);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Opens an existing database file read-write without creating it; when openDatabase throws,
	 * for example on a missing file, this returns null instead.
	 */
	public SQLiteDatabase getDatabase(String path)
	{
		try {
			return SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Lists provinces whose country_name equals countryCode, sorted by name. String.valueOf turns
	 * a null code into the text "null", so a null argument matches only rows storing that text
	 * rather than throwing.
	 */
	public ArrayList<ObjectProvince> getProvinces(SQLiteDatabase mDatabase, String countryCode)
	{
		ArrayList<ObjectProvince> mProvinces = new ArrayList<ObjectProvince>();
		
		if(mDatabase!=null)
		{
			// The code is bound as a ? parameter, so its text is compared as a value and never
			// parsed as SQL.
			Cursor c=mDatabase.rawQuery("SELECT * FROM "+tbl_province+" WHERE country_name = ? ORDER BY province_name ASC", new String[]{String.valueOf(countryCode)});
			
			// moveToFirst is false on an empty result, which skips the do/while; without this
			// check the loop body would read from a cursor with no current row.
			if(c.moveToFirst())
			{
				do
				{
					ObjectProvince mProvince=new ObjectProvince();
					// Each getter looks its column up by name, so the table must have columns
					// named exactly as written here.
					mProvince.setProvince_id(c.getInt(c.getColumnIndex("province_id")));
					mProvince.setProvince_name(c.getString(c.getColumnIndex("province_name")));
					mProvince.setProvince_code(c.getString(c.getColumnIndex("province_code")));
					mProvince.setProvince_code_formis(c.getString(c.getColumnIndex("province_code_formis")));
					mProvinces.add(mProvince);					
				}while(c.moveToNext());
			}
			c.close();
			// Closing the database ends the handle the caller passed in; the next query needs a
			// new handle from initDatabase or getDatabase.
			mDatabase.close();
		}
		
		// An empty table, no match, or a null handle all end here; one default-constructed
		// province is added so the caller always receives at least one entry.
		if(mProvinces.size()==0)			
		{
			ObjectProvince mProvince=new ObjectProvince();
			mProvinces.add(mProvince);
		}
		return mProvinces;
	}
	
	/**
	 * Districts of one province, filtered on province_code and sorted by district_name, with the
	 * same open, map, close and placeholder steps as getProvinces.
	 */
	public ArrayList<ObjectDistrict> getDistricts(SQLiteDatabase mDatabase, String provinceCode)
	{
		ArrayList<ObjectDistrict> mDistricts = new ArrayList<ObjectDistrict>();
		
		if(mDatabase!=null)
		{
			Cursor c=mDatabase.rawQuery("SELECT * FROM "+tbl_district+" WHERE province_code = ? ORDER BY district_name ASC", new String[]{String.valueOf(provinceCode)});
			
			if(c.moveToFirst())
			{
				do
				{
					ObjectDistrict mDistrict=new ObjectDistrict();
					mDistrict.setDistrict_id(c.getInt(c.getColumnIndex("district_id")));
					mDistrict.setDistrict_name(c.getString(c.getColumnIndex("district_name")));
					mDistrict.setDistrict_code(c.getString(c.getColumnIndex("district_code")));
					mDistrict.setProvince_code(c.getString(c.getColumnIndex("province_code")));
					mDistrict.setDistrict_code_formis(c.getString(c.getColumnIndex("district_code_formis")));
					mDistricts.add(mDistrict);					
				}while(c.moveToNext());
			}
			
			c.close();
			mDatabase.close();
		}
		
		if(mDistricts.size()==0)			
		{
			ObjectDistrict mDistrict=new ObjectDistrict();
			mDistricts.add(mDistrict);
		}
		
		return mDistricts;
	}
	
	/**
	 * Communes of one district, filtered on district_code; each object also carries the
	 * province_code stored on its row.
	 */
	public ArrayList<ObjectCommune> getCommunes(SQLiteDatabase mDatabase, String districtCode)
	{
		ArrayList<ObjectCommune> mCommunes = new ArrayList<ObjectCommune>();
		
		if(mDatabase!=null)
		{
			Cursor c=mDatabase.rawQuery("SELECT * FROM "+tbl_commune+" WHERE district_code = ? ORDER BY commune_name ASC", new String[]{String.valueOf(districtCode)});
			
			if(c.moveToFirst())
			{
				do
				{
					ObjectCommune mCommune=new ObjectCommune();
					mCommune.setCommune_id(c.getInt(c.getColumnIndex("commune_id")));
					mCommune.setCommune_name(c.getString(c.getColumnIndex("commune_name")));
					mCommune.setCommune_code(c.getString(c.getColumnIndex("commune_code")));
					mCommune.setDistrict_code(c.getString(c.getColumnIndex("district_code")));
					mCommune.setProvince_code(c.getString(c.getColumnIndex("province_code")));
					mCommune.setCommune_code_formis(c.getString(c.getColumnIndex("commune_code_formis")));
					mCommunes.add(mCommune);					
				}while(c.moveToNext());
			}
			
			c.close();
			mDatabase.close();
		}
		
		if(mCommunes.size()==0)			
		{
			ObjectCommune mCommune=new ObjectCommune();
			mCommunes.add(mCommune);
		}
		
		return mCommunes;
	}
	
	/**
	 * Villages under one commune; the row's district and province codes are copied too, so a
	 * chosen village carries its whole chain of parent codes.
	 */
	public ArrayList<ObjectVillage> getVillages(SQLiteDatabase mDatabase, String communeCode)
	{
		ArrayList<ObjectVillage> mVillages = new ArrayList<ObjectVillage>();
		
		if(mDatabase!=null)
		{
			Cursor c=mDatabase.rawQuery("SELECT * FROM "+tbl_village+" WHERE commune_code = ? ORDER BY village_name ASC", new String[]{String.valueOf(communeCode)});
			
			if(c.moveToFirst())
			{
				do
				{
					ObjectVillage mVillage=new ObjectVillage();
					mVillage.setVillage_id(c.getInt(c.getColumnIndex("village_id")));
					mVillage.setVillage_name(c.getString(c.getColumnIndex("village_name")));
					mVillage.setVillage_code(c.getString(c.getColumnIndex("village_code")));
					mVillage.setCommune_code(c.getString(c.getColumnIndex("commune_code")));
					mVillage.setDistrict_code(c.getString(c.getColumnIndex("district_code")));
					mVillage.setProvince_code(c.getString(c.getColumnIndex("province_code")));
					mVillages.add(mVillage);					
				}while(c.moveToNext());
			}
			
			c.close();
			mDatabase.close();
		}
		
		if(mVillages.size()==0)			
		{
			ObjectVillage mVillage=new ObjectVillage();
			mVillages.add(mVillage);
		}
		
		return mVillages;
	}
	
	/**
	 * Compartments are filtered by commune_code, like villages, so they sit beside villages under
	 * the same commune rather than under a village.
	 */
	public ArrayList<ObjectCompartment> getCompartments(SQLiteDatabase mDatabase, String communeCode)
	{
		ArrayList<ObjectCompartment> mCompartments = new ArrayList<ObjectCompartment>();
		
		if(mDatabase!=null)
		{
			Cursor c=mDatabase.rawQuery("SELECT * FROM "+tbl_compartment+" WHERE commune_code = ? ORDER BY compartment_name ASC", new String[]{String.valueOf(communeCode)});
			
			if(c.moveToFirst())
			{
				do
				{
					ObjectCompartment mCompartment=new ObjectCompartment();
					mCompartment.setCompartment_id(c.getInt(c.getColumnIndex("compartment_id")));
					mCompartment.setCompartment_name(c.getString(c.getColumnIndex("compartment_name")));
					mCompartment.setCompartment_code(c.getString(c.getColumnIndex("compartment_code")));
					mCompartment.setCommune_code(c.getString(c.getColumnIndex("commune_code")));
					mCompartment.setDistrict_code(c.getString(c.getColumnIndex("district_code")));
					mCompartment.setProvince_code(c.getString(c.getColumnIndex("province_code")));
					mCompartments.add(mCompartment);					
				}while(c.moveToNext());
			}
			
			c.close();
			mDatabase.close();
		}
		
		if(mCompartments.size()==0)			
		{
			ObjectCompartment mCompartment=new ObjectCompartment();
			mCompartments.add(mCompartment);
		}
		
		return mCompartments;
	}
	
	/**
	 * Sub-compartments of one compartment, filtered on compartment_code and sorted by
	 * sub_compartment_name; each carries all four parent codes.
	 */
	public ArrayList<ObjectSubcompartment> getSubcompartments(SQLiteDatabase mDatabase, String compartmentCode)
	{
		ArrayList<ObjectSubcompartment> mSubcompartments = new ArrayList<ObjectSubcompartment>();
		
		if(mDatabase!=null)
		{
			Cursor c=mDatabase.rawQuery("SELECT * FROM "+tbl_sub_compartment+" WHERE compartment_code = ? ORDER BY sub_compartment_name ASC", new String[]{String.valueOf(compartmentCode)});
			if(c.moveToFirst())
			{
				do
				{
					ObjectSubcompartment mSubcompartment=new ObjectSubcompartment();
					mSubcompartment.setSub_compartment_id(c.getInt(c.getColumnIndex("sub_compartment_id")));
					mSubcompartment.setSub_compartment_name(c.getString(c.getColumnIndex("sub_compartment_name")));
					mSubcompartment.setSub_compartment_code(c.getString(c.getColumnIndex("sub_compartment_code")));
					mSubcompartment.setCompartment_code(c.getString(c.getColumnIndex("compartment_code")));
					mSubcompartment.setCommune_code(c.getString(c.getColumnIndex("commune_code")));
					mSubcompartment.setDistrict_code(c.getString(c.getColumnIndex("district_code")));
					mSubcompartment.setProvince_code(c.getString(c.getColumnIndex("province_code")));
					mSubcompartments.add(mSubcompartment);					
				}while(c.moveToNext());
			}
			
			c.close();
			mDatabase.close();
		}
		
		if(mSubcompartments.size()==0)			
		{
			ObjectSubcompartment mSubcompartment=new ObjectSubcompartment();
			mSubcompartments.add(mSubcompartment);
		}
		
		return mSubcompartments;
	}
	
	/**
	 * Reads every ldlr row ordered by ldlr_id with no filter; null is passed as the selection
	 * arguments because the query has no ? marks.
	 */
	public ArrayList<ObjectForestype> getLdlrs(SQLiteDatabase mDatabase)
	{
		ArrayList<ObjectForestype> mLdlrs = new ArrayList<ObjectForestype>();
		
		if(mDatabase!=null)
		{			
			Cursor c=mDatabase.rawQuery("SELECT * FROM "+tbl_ldlr+" ORDER BY ldlr_id ASC", null);
			if(c.moveToFirst())
			{
				do
				{
					ObjectForestype mLdlr=new ObjectForestype();
					mLdlr.setLdlr_id(c.getInt(c.getColumnIndex("ldlr_id")));
					mLdlr.setLdlr_level_1(c.getString(c.getColumnIndex("ldlr_level_1")));
					mLdlr.setLdlr_level_2(c.getString(c.getColumnIndex("ldlr_level_2")));
					mLdlr.setLdlr_level_3(c.getString(c.getColumnIndex("ldlr_level_3")));
					mLdlr.setLdlr_level_4(c.getString(c.getColumnIndex("ldlr_level_4")));
					mLdlr.setLdlr_level_5(c.getString(c.getColumnIndex("ldlr_level_5")));					
					mLdlr.setLdlr_name_full(c.getString(c.getColumnIndex("ldlr_name_full")));
					mLdlr.setLdlr_name_short(c.getString(c.getColumnIndex("ldlr_name_short")));
					mLdlr.setLdlr_code(c.getString(c.getColumnIndex("ldlr_code")));
					mLdlrs.add(mLdlr);
				}while(c.moveToNext());
			}
			
			c.close();
			mDatabase.close();
		}
		
		if(mLdlrs.size()==0)
		{
			ObjectForestype mLdlr=new ObjectForestype();
			mLdlrs.add(mLdlr);
		}
		
		return mLdlrs;
		
	}
	
	/**
	 * First step of the ldlr cascade: the distinct level-1 values, optionally narrowed by
	 * searchingQuery. searchingQuery must be non-null, since trim() is called on it. When it is
	 * not blank it is pasted after WHERE as raw SQL, so it must be a complete boolean condition on
	 * tbl_ldlr columns.
	 */
	public ArrayList<String> getLdlr_Level_1(SQLiteDatabase mDatabase, String searchingQuery)
	{
		ArrayList<String> mLevels_1 = new ArrayList<String>();
		
		if(mDatabase!=null)
		{
			String mQuery="SELECT DISTINCT(ldlr_level_1) AS level_1 FROM "+tbl_ldlr;
			// A blank string such as "  " trims to length 0 and keeps the unfiltered query.
			if(searchingQuery.trim().length()>0)
				mQuery="SELECT DISTINCT(ldlr_level_1) AS level_1 FROM "+tbl_ldlr+" WHERE "+searchingQuery;
				
			Cursor c=null;
			// try/finally closes the cursor and database even when rawQuery or a read throws. c
			// starts as null so the finally block can tell whether a cursor was opened.
			try {
				c=mDatabase.rawQuery(mQuery, null);
				if(c.moveToFirst())
				{
					do
					{
						mLevels_1.add(c.getString(c.getColumnIndex("level_1")));
					}while(c.moveToNext());
				}
			} finally {
				if(c!=null) c.close();
				mDatabase.close();
			}
		}
		
		// The placeholder here is the text "None". If a caller passes it back as strLevel_1, the
		// next level binds it literally and matches only rows whose ldlr_level_1 is "None".
		if(mLevels_1.size()==0)		
			mLevels_1.add("None");
		
		return mLevels_1;
		
	}
	
	/**
	 * Distinct level-2 values under one level-1 value. The level value is bound through ?, while
	 * searchingQuery is appended after AND as raw SQL. For example, level "A" with condition
	 * "ldlr_code LIKE 'X%'" runs ... WHERE ldlr_level_1=? AND ldlr_code LIKE 'X%' with "A" bound
	 * to the ? mark.
	 */
	public ArrayList<String> getLdlr_Level_2(SQLiteDatabase mDatabase, String strLevel_1, String searchingQuery)
	{
		ArrayList<String> mLevels = new ArrayList<String>();
		
		if(mDatabase!=null)
		{
			String mQuery="SELECT DISTINCT(ldlr_level_2) as level_2 FROM "+tbl_ldlr+" WHERE ldlr_level_1=?;";
			if(searchingQuery.trim().length()>0)
				mQuery="SELECT DISTINCT(ldlr_level_2) as level_2 FROM "+tbl_ldlr+" WHERE ldlr_level_1=? AND "+searchingQuery;
				
			Cursor c=mDatabase.rawQuery(mQuery, new String[]{String.valueOf(strLevel_1)});			
			if(c.moveToFirst())
			{
				do
				{
					mLevels.add(c.getString(c.getColumnIndex("level_2")));										
				}while(c.moveToNext());
			}
			
			c.close();
			mDatabase.close();
		}
		
		if(mLevels.size()==0)		
			mLevels.add("None");
		
		return mLevels;
		
	}
	
	/**
	 * Level 3 takes both parent values, bound in the order of the ? marks: strLevel_1 and then
	 * strLevel_2. Swapping the array order would compare each value against the wrong column.
	 */
	public ArrayList<String> getLdlr_Level_3(SQLiteDatabase mDatabase, String strLevel_1, String strLevel_2, String searchingQuery)
	{
		ArrayList<String> mLevels = new ArrayList<String>();
		if(mDatabase!=null)
		{
			String mQuery="SELECT DISTINCT(ldlr_level_3) as level_3 FROM "+tbl_ldlr+" WHERE ldlr_level_1=? AND ldlr_level_2=?;";
			
			if(searchingQuery.trim().length()>0)
				mQuery="SELECT DISTINCT(ldlr_level_3) as level_3 FROM "+tbl_ldlr+" WHERE ldlr_level_1=? AND ldlr_level_2=? AND "+searchingQuery;
			
			Cursor c=mDatabase.rawQuery(mQuery, new String[]{String.valueOf(strLevel_1), String.valueOf(strLevel_2)});
			if(c.moveToFirst())
			{
				do
				{
					mLevels.add(c.getString(c.getColumnIndex("level_3")));	
				}while(c.moveToNext());
			}
			
			c.close();
			mDatabase.close();
		}
		
		if(mLevels.size()==0)
			mLevels.add("None");
		
		return mLevels;
		
	}
	
	/**
	 * Level 4 narrows by the three chosen parent values; the selection arguments line up
	 * one-to-one with the three ? marks in the same order.
	 */
	public ArrayList<String> getLdlr_Level_4(SQLiteDatabase mDatabase, String strLevel_1, String strLevel_2, String strLevel_3, String searchingQuery)
	{
		ArrayList<String> mLevels = new ArrayList<String>();
		if(mDatabase!=null)
		{
			String mQuery="SELECT DISTINCT(ldlr_level_4) as level_4 FROM "+tbl_ldlr+" WHERE ldlr_level_1=? AND ldlr_level_2=? AND ldlr_level_3=?;";
			
			if(searchingQuery.trim().length()>0)
				mQuery="SELECT DISTINCT(ldlr_level_4) as level_4 FROM "+tbl_ldlr+" WHERE ldlr_level_1=? AND ldlr_level_2=? AND ldlr_level_3=? AND "+searchingQuery;
			
			Cursor c=mDatabase.rawQuery(mQuery, new String[]{String.valueOf(strLevel_1), String.valueOf(strLevel_2), String.valueOf(strLevel_3)});
			if(c.moveToFirst())
			{
				do
				{
					mLevels.add(c.getString(c.getColumnIndex("level_4")));	
				}while(c.moveToNext());
			}
			
			c.close();
			mDatabase.close();
		}
		
		if(mLevels.size()==0)
			mLevels.add("None");
		
		return mLevels;
		
	}
	
	/**
	 * Last string step of the cascade, filtered by all four parent values; the doubled space
	 * before the fourth AND has no effect on the SQL.
	 */
	public ArrayList<String> getLdlr_Level_5(SQLiteDatabase mDatabase, String strLevel_1, String strLevel_2, String strLevel_3, String strLevel_4, String searchingQuery)
	{
		ArrayList<String> mLevels = new ArrayList<String>();
		if(mDatabase!=null)
		{
			String mQuery="SELECT DISTINCT(ldlr_level_5) as level_5 FROM "+tbl_ldlr+" WHERE ldlr_level_1=? AND ldlr_level_2=? AND ldlr_level_3=?  AND ldlr_level_4=?;";
			
			if(searchingQuery.trim().length()>0)
				mQuery="SELECT DISTINCT(ldlr_level_5) as level_5 FROM "+tbl_ldlr+" WHERE ldlr_level_1=? AND ldlr_level_2=? AND ldlr_level_3=?  AND ldlr_level_4=? AND "+searchingQuery;
			
			Cursor c=mDatabase.rawQuery(mQuery, new String[]{String.valueOf(strLevel_1), String.valueOf(strLevel_2), String.valueOf(strLevel_3), String.valueOf(strLevel_4)});
			if(c.moveToFirst())
			{
				do
				{
					mLevels.add(c.getString(c.getColumnIndex("level_5")));	
				}while(c.moveToNext());
			}
			
			c.close();
			mDatabase.close();
		}
		
		if(mLevels.size()==0)
			mLevels.add("None");
		
		return mLevels;
		
	}
	
	/**
	 * Ends the cascade by returning full rows, not strings, for the five chosen levels.
	 * searchingQuery is placed before ORDER BY so the rows still come back in ldlr_id order. When
	 * nothing matches, one default ObjectForestype is returned instead of "None".
	 */
	public ArrayList<ObjectForestype> getLdlr_Level_6(SQLiteDatabase mDatabase, String strLevel_1, String strLevel_2, String strLevel_3, String strLevel_4, String strLevel_5,String searchingQuery)
	{
		ArrayList<ObjectForestype> mLevels = new ArrayList<ObjectForestype>();
		if(mDatabase!=null)
		{
			String mQuery="SELECT * FROM tbl_ldlr WHERE ldlr_level_1=? AND ldlr_level_2=? AND ldlr_level_3=? AND ldlr_level_4=? AND ldlr_level_5=? ORDER BY ldlr_id ASC;";
			
			if(searchingQuery.trim().length()>0)
				mQuery="SELECT * FROM tbl_ldlr WHERE ldlr_level_1=? AND ldlr_level_2=? AND ldlr_level_3=? AND ldlr_level_4=? AND ldlr_level_5=? AND "+searchingQuery+" ORDER BY ldlr_id ASC;";
			
			Cursor c=mDatabase.rawQuery(mQuery, new String[]{String.valueOf(strLevel_1), String.valueOf(strLevel_2), String.valueOf(strLevel_3), String.valueOf(strLevel_4), String.valueOf(strLevel_5)});
			if(c.moveToFirst())
			{
				do
				{
					ObjectForestype mLdlr=new ObjectForestype();
					mLdlr.setLdlr_id(c.getInt(c.getColumnIndex("ldlr_id")));
					mLdlr.setLdlr_level_1(c.getString(c.getColumnIndex("ldlr_level_1")));
					mLdlr.setLdlr_level_2(c.getString(c.getColumnIndex("ldlr_level_2")));
					mLdlr.setLdlr_level_3(c.getString(c.getColumnIndex("ldlr_level_3")));
					mLdlr.setLdlr_level_4(c.getString(c.getColumnIndex("ldlr_level_4")));
					mLdlr.setLdlr_level_5(c.getString(c.getColumnIndex("ldlr_level_5")));					
					mLdlr.setLdlr_name_full(c.getString(c.getColumnIndex("ldlr_name_full")));
					mLdlr.setLdlr_name_short(c.getString(c.getColumnIndex("ldlr_name_short")));
					mLdlr.setLdlr_code(c.getString(c.getColumnIndex("ldlr_code")));
					mLevels.add(mLdlr);
				}while(c.moveToNext());
			}
			
			c.close();
			mDatabase.close();
		}
		
		if(mLevels.size()==0)
			mLevels.add(new ObjectForestype());
		
		return mLevels;		
	}
	
	/**
	 * Looks up one row by ldlr_code and reads only the first row of the result, so with duplicate
	 * codes the row SQLite returns first wins. If nothing matches, or the handle is null, the
	 * returned object is the default one built on the first line, never null.
	 */
	public ObjectForestype getLdlrByCode(SQLiteDatabase mDatabase, String strLdlr_Code)
	{
		ObjectForestype mLdlr=new ObjectForestype();
		if(mDatabase!=null)
		{
			Cursor c=mDatabase.rawQuery("SELECT * FROM "+tbl_ldlr+" WHERE ldlr_code=?;", new String[]{String.valueOf(strLdlr_Code)});
			if(c.moveToFirst())
			{
				mLdlr.setLdlr_id(c.getInt(c.getColumnIndex("ldlr_id")));
				mLdlr.setLdlr_level_1(c.getString(c.getColumnIndex("ldlr_level_1")));
				mLdlr.setLdlr_level_2(c.getString(c.getColumnIndex("ldlr_level_2")));
				mLdlr.setLdlr_level_3(c.getString(c.getColumnIndex("ldlr_level_3")));
				mLdlr.setLdlr_level_4(c.getString(c.getColumnIndex("ldlr_level_4")));
				mLdlr.setLdlr_level_5(c.getString(c.getColumnIndex("ldlr_level_5")));					
				mLdlr.setLdlr_name_full(c.getString(c.getColumnIndex("ldlr_name_full")));
				mLdlr.setLdlr_name_short(c.getString(c.getColumnIndex("ldlr_name_short")));
				mLdlr.setLdlr_code(c.getString(c.getColumnIndex("ldlr_code")));
			}
			
			c.close();
			mDatabase.close();
		}
		
		return mLdlr;
	}
	
	/**
	 * Distinct tree_name_order values, aliased as tree_index. This is the same column getTrees
	 * filters on, so each entry can be passed to getTrees as name_index. No ORDER BY is given, so
	 * the order is whatever SQLite yields.
	 */
	public ArrayList<String> getIndexTree(SQLiteDatabase mDatabase)
	{
		ArrayList<String> mIndexTree=new ArrayList<String>();
		
		if(mDatabase!=null)
		{			
			Cursor c=mDatabase.rawQuery("SELECT DISTINCT(tree_name_order) AS tree_index FROM "+tbl_tree, null);			
			if(c.moveToFirst())
			{
				do
				{
					mIndexTree.add(c.getString(c.getColumnIndex("tree_index")));										
				}while(c.moveToNext());
			}
			
			c.close();
			mDatabase.close();
		}
		
		if(mIndexTree.size()==0)		
		{
			mIndexTree.add("None");
		}
		
		return mIndexTree;		
	}
	
	/**
	 * Full names of every tree row. Unlike the other list methods it adds no placeholder, so an
	 * empty table or a null handle returns an empty list.
	 */
	public ArrayList<String> getAllTree(SQLiteDatabase mDatabase)
	{
		ArrayList<String> mAllTree=new ArrayList<String>();
		
		if(mDatabase!=null)
		{
			Cursor c=mDatabase.rawQuery("SELECT * FROM "+tbl_tree, null);
			if(c.moveToFirst())
			{
				do
				{
					// No DISTINCT here, so a name stored on two rows appears twice.
					mAllTree.add(c.getString(c.getColumnIndex("tree_name_full")));										
				}while(c.moveToNext());
			}
			
			c.close();
			mDatabase.close();
		}
		return mAllTree;
	}
	
	/**
	 * Trees whose tree_name_order equals name_index ignoring case: UPPER on both sides makes "a"
	 * match a stored "A". SQLite's built-in UPPER folds only ASCII letters, so non-ASCII letters
	 * still compare by exact case.
	 */
	public ArrayList<ObjectTree> getTrees(SQLiteDatabase mDatabase, String name_index)
	{
		ArrayList<ObjectTree> mTrees=new ArrayList<ObjectTree>();
		if(mDatabase!=null)
		{
			Cursor c=mDatabase.rawQuery("SELECT * FROM "+tbl_tree+" WHERE UPPER(tree_name_order) = UPPER(?)", new String[]{String.valueOf(name_index)});
			if(c.moveToFirst())
			{
				do
				{
					ObjectTree mTree=new ObjectTree();
					mTree.setTree_id(c.getInt(c.getColumnIndex("tree_id")));
					mTree.setTree_name_full(c.getString(c.getColumnIndex("tree_name_full")));
					mTree.setTree_name_short(c.getString(c.getColumnIndex("tree_name_short")));
					mTree.setTree_name_latin(c.getString(c.getColumnIndex("tree_name_latin")));
					mTree.setTree_scope(c.getString(c.getColumnIndex("tree_scope")));
					mTree.setTree_age(c.getInt(c.getColumnIndex("tree_age")));										
					mTrees.add(mTree);
				}while(c.moveToNext());
			}
			
			
			c.close();
			mDatabase.close();
		}
		
		// One default ObjectTree fills an empty result so callers always get at least one element.
		if(mTrees.size()==0)		
		{
			ObjectTree mTree=new ObjectTree();
			mTrees.add(mTree);
		}
		
		return mTrees;
	}
}
