/*
 * Reshapes a list of per-day duty records into eight table rows, one per duty role, for display.
 * The single static method walks the role labels in a fixed order. For each role it reads one name
 * getter and one id getter from every record, in list order, into two seven-slot arrays. It then
 * pads the unused slots and copies slots 0 to 6 into the M, Thus, Thir, F, Fri, St and Sun fields,
 * and their ID partners, of a new CBean. Nothing is shared between calls, and the returned list is
 * newly built with eight beans in the order of the role labels.
 */
package com.synero.fjfxt_v2.zbxx;

import com.synero.fjfxt_v2.zbxx.bean.CBean;
import com.synero.fjfxt_v2.zbxx.bean.ZBXXInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 将原数据group 存入一个特定的bean 方便使用
 */

public class ChangeD {

    /**
     * Expects group to hold at most seven records, because record j is written to index j of a
     * seven-element array, so record j always lands in slot j. An empty group yields eight beans
     * with only Head set, every name slot "" and every id slot null.
     */
    public static List<CBean> dataChange(List<ZBXXInfo.DataBean> group){
        List<CBean>list = new ArrayList<>();  // 返回的 list
        // The index of each label picks both the Head text and which pair of getters the matching
        // branch below reads, so reordering this array without reordering the branches would
        // mislabel rows.
        String [] head = {"带班","白天主班","白天副班","白天加强班","晚上主班","晚上副班","晚上加强班","值班司机"};
        // Exactly one of the eight if-blocks below runs for each i; they differ only in the
        // getters used and in how ids are turned into text.
        for (int i =0 ;i<8;i++){
            CBean bean = new CBean();
            if (i==0){
                bean.Head = head[i];  // 栏目头
                String M[] = new String[7];
                String M1[] = new String[7];
                for (int j = 0; j<group.size();j++){
                    // A null name is shown as "-", so a record that exists but has no leader looks
                    // different from an unused slot, which gets "".
                    M[j] = group.get(j).getLeader_name() ==null? "-" : group.get(j).getLeader_name();
                    // Unlike the names, the id is forced to text by concatenation, so a filled
                    // slot's id is never null, while padded slots get null.
                    M1[j] = group.get(j).getLeader_id()+"";
                }
                // Pads the slots from group.size() up to 6. For example, five records give 7 - 5 =
                // 2, so indexes 5 and 6 (St and Sun) get an empty name and a null id.
                if (M.length- group.size() >0){
                    for (int  ij= 0 ;ij<M.length- group.size() ;ij++){
                        M[group.size()+ij] = "";
                        M1[group.size()+ij] = null;
                    }
                }
                // Slot k of the arrays maps to the k-th field pair of CBean, from M/MID for slot 0
                // to Sun/SunID for slot 6; every branch repeats this same mapping.
                bean.M = M[0];
                bean.MID = M1[0];
                bean.Thus = M[1];
                bean.ThusID = M1[1];
                bean.Thir  = M[2];
                bean.ThirID  = M1[2];
                bean.F = M[3];
                bean.FID = M1[3];
                bean.Fri  =M[4] ;
                bean.FriID = M1[4];
                bean.St  = M[5];
                bean.StID  = M1[5];
                bean.Sun = M[6]  ;
                bean.SunID = M1[6];
            }
            if (i==1){
                bean.Head = head[i];  // 栏目头
                String M[] = new String[7];
                String M1[] = new String[7];
                for (int j = 0; j<group.size();j++){
                    M[j] = group.get(j).getDay_duty_first() ==null? "-" : group.get(j).getDay_duty_first();
                    // Here the id getter's String is stored as returned, so a null id stays null,
                    // the same as in the padded slots.
                    M1[j] = group.get(j).getDay_duty_first_id();
                }
                if (M.length- group.size() >0){
                    for (int  ij= 0 ;ij<M.length- group.size() ;ij++){
                        M[group.size()+ij] = "";
                        M1[group.size()+ij] = null;
                    }
                }
                bean.M = M[0];
                bean.MID = M1[0];
                bean.Thus = M[1];
                bean.ThusID = M1[1];
                bean.Thir  = M[2];
                bean.ThirID  = M1[2];
                bean.F = M[3];
                bean.FID = M1[3];
                bean.Fri  =M[4] ;
                bean.FriID = M1[4];
                bean.St  = M[5];
                bean.StID  = M1[5];
                bean.Sun = M[6]  ;
                bean.SunID = M1[6];
            }
            if (i==2){
                bean.Head = head[i];  // 栏目头
                String M[] = new String[7];
                String M1[] = new String[7];
                for (int j = 0; j<group.size();j++){
                    M[j] = group.get(j).getDay_duty_second() ==null? "-" : group.get(j).getDay_duty_second();
                    M1[j] = group.get(j).getDay_duty_second_id();
                }
                if (M.length- group.size() >0){
                    for (int  ij= 0 ;ij<M.length- group.size() ;ij++){
                        M[group.size()+ij] = "";
                        M1[group.size()+ij] = null;
                    }
                }
                bean.M = M[0];
                bean.MID = M1[0];
                bean.Thus = M[1];
                bean.ThusID = M1[1];
                bean.Thir  = M[2];
                bean.ThirID  = M1[2];
                bean.F = M[3];
                bean.FID = M1[3];
                bean.Fri  =M[4] ;
                bean.FriID = M1[4];
                bean.St  = M[5];
                bean.StID  = M1[5];
                bean.Sun = M[6]  ;
                bean.SunID = M1[6];
            }
            if (i==3){
                bean.Head = head[i];  // 栏目头
                String M[] = new String[7];
                String M1[] = new String[7];
                for (int j = 0; j<group.size();j++){
                    // This branch appends "" to the name and, when it is not null, to the id, so
                    // both getters' values are turned into text, while a null id stays null.
                    M[j] = group.get(j).getDay_duty_third() ==null? "-" : group.get(j).getDay_duty_third()+"";
                    M1[j] = group.get(j).getDay_duty_third_id() ==null? null : group.get(j).getDay_duty_third_id()+"";
                }
                if (M.length- group.size() >0){
                    for (int  ij= 0 ;ij<M.length- group.size() ;ij++){
                        M[group.size()+ij] = "";
                        M1[group.size()+ij] = null;
                    }
                }
                bean.M = M[0];
                bean.MID = M1[0];
                bean.Thus = M[1];
                bean.ThusID = M1[1];
                bean.Thir  = M[2];
                bean.ThirID  = M1[2];
                bean.F = M[3];
                bean.FID = M1[3];
                bean.Fri  =M[4] ;
                bean.FriID = M1[4];
                bean.St  = M[5];
                bean.StID  = M1[5];
                bean.Sun = M[6]  ;
                bean.SunID = M1[6];
            }
            if (i==4){
                bean.Head = head[i];  // 栏目头
                String M[] = new String[7];
                String M1[] = new String[7];
                for (int j = 0; j<group.size();j++){
                    M[j] = group.get(j).getNight_duty_first() ==null? "-" : group.get(j).getNight_duty_first();
                    M1[j] = group.get(j).getNight_duty_first_id();
                }
                if (M.length- group.size() >0){
                    for (int  ij= 0 ;ij<M.length- group.size() ;ij++){
                        M[group.size()+ij] = "";
                        M1[group.size()+ij] = null;
                    }
                }
                bean.M = M[0];
                bean.MID = M1[0];
                bean.Thus = M[1];
                bean.ThusID = M1[1];
                bean.Thir  = M[2];
                bean.ThirID  = M1[2];
                bean.F = M[3];
                bean.FID = M1[3];
                bean.Fri  =M[4] ;
                bean.FriID = M1[4];
                bean.St  = M[5];
                bean.StID  = M1[5];
                bean.Sun = M[6]  ;
                bean.SunID = M1[6];
            }
            if (i==5){
                bean.Head = head[i];  // 栏目头
                String M[] = new String[7];
                String M1[] = new String[7];
                for (int j = 0; j<group.size();j++){
                    M[j] = group.get(j).getNight_duty_second() ==null? "-" : group.get(j).getNight_duty_second();
                    M1[j] = group.get(j).getNight_duty_second_id();
                }
                if (M.length- group.size() >0){
                    for (int  ij= 0 ;ij<M.length- group.size() ;ij++){
                        M[group.size()+ij] = "";
                        M1[group.size()+ij] = null;
                    }
                }
                bean.M = M[0];
                bean.MID = M1[0];
                bean.Thus = M[1];
                bean.ThusID = M1[1];
                bean.Thir  = M[2];
                bean.ThirID  = M1[2];
                bean.F = M[3];
                bean.FID = M1[3];
                bean.Fri  =M[4] ;
                bean.FriID = M1[4];
                bean.St  = M[5];
                bean.StID  = M1[5];
                bean.Sun = M[6]  ;
                bean.SunID = M1[6];
            }
            if (i==6){
                bean.Head = head[i];  // 栏目头
                String M[] = new String[7];
                String M1[] = new String[7];
                for (int j = 0; j<group.size();j++){
                    M[j] = group.get(j).getNight_duty_third() ==null? "-" : group.get(j).getNight_duty_third()+"";
                    // Same handling as the day third branch: the name falls back to "-", and a
                    // null id stays null instead of becoming text.
                    M1[j] = group.get(j).getNight_duty_third_id() ==null? null:group.get(j).getNight_duty_third_id()+"";
                }
                if (M.length- group.size() >0){
                    for (int  ij= 0 ;ij<M.length- group.size() ;ij++){
                        M[group.size()+ij] = "";
                        M1[group.size()+ij] = null;
                    }
                }
                bean.M = M[0];
                bean.MID = M1[0];
                bean.Thus = M[1];
                bean.ThusID = M1[1];
                bean.Thir  = M[2];
                bean.ThirID  = M1[2];
                bean.F = M[3];
                bean.FID = M1[3];
                bean.Fri  =M[4] ;
                bean.FriID = M1[4];
                bean.St  = M[5];
                bean.StID  = M1[5];
                bean.Sun = M[6]  ;
                bean.SunID = M1[6];
            }
            if (i==7){
                bean.Head = head[i];  // 栏目头
                String M[] = new String[7];
                String M1[] = new String[7];
                for (int j = 0; j<group.size();j++){
                    M[j] = group.get(j).getDriver_name() ==null? "-" : group.get(j).getDriver_name();
                    // The driver id is concatenated like the leader id, so every filled slot gets
                    // text, never null.
                    M1[j] = group.get(j).getDriver_id()+"";
                }
                if (M.length- group.size() >0){
                    for (int  ij= 0 ;ij<M.length- group.size() ;ij++){
                        M[group.size()+ij] = "";
                        M1[group.size()+ij] = null;
                    }
                }
                bean.M = M[0];
                bean.MID = M1[0];
                bean.Thus = M[1];
                bean.ThusID = M1[1];
                bean.Thir  = M[2];
                bean.ThirID  = M1[2];
                bean.F = M[3];
                bean.FID = M1[3];
                bean.Fri  =M[4] ;
                bean.FriID = M1[4];
                bean.St  = M[5];
                bean.StID  = M1[5];
                bean.Sun = M[6]  ;
                bean.SunID = M1[6];
            }
            // Beans are appended in the order of i, so each list index equals that role's index in
            // head.
            list.add(bean);
        }
        return list;
    }
}
