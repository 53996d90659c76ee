/*
 * Plain holder of five strings, one per business kind, with no methods.
 */
package com.lorlemex.gxexapp.entity;

public class VarJudgeEntity{
        public String delivery;
        public String conciliation;        //调解
        public String evidence;            //证据保全
        public String served;              //送达
        public String execution;           //执行
}
