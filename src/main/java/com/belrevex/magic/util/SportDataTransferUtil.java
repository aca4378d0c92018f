/*
 * Turns step counts, times and speeds into distance, calorie and duration estimates with fixed
 * linear factors, and picks daily targets by age band. Every method is static and keeps no state.
 * getType is the only one with a side effect: it logs when given null. calCalorie takes the sport
 * code that getType produces, together with speed, weight and duration. The step-based distance
 * methods all assume 0.4 per step and differ only in scale and truncation.
 */
package com.belrevex.magic.util;

import com.belrevex.magic.core.Logger2;

public class SportDataTransferUtil {
	
	
	public static double changeTimeToDistance(int time){
		// The int is widened before dividing by 50, so the fraction survives: 101 gives 2.02.
		return Double.valueOf(time) / 50;
	}
	
	public static int changeDistanceToTime(double mile){
		// Multiplies by 60 and truncates, so 1.25 gives 75 and 0.01 gives 0.
		return (int) (60 * mile);
	}
	
	public static int getCaByStep(int step){
		// 计算卡路里
		double calories = 0.038 * step;
		// Truncates 0.038 per step, so 10000 steps give 380 and fewer than 27 steps give 0.
		return (int) calories;
	}
	
	/**
	 * 
	 * @param step
	 * @return 单位：千米
	 */
	@Deprecated
	public static double getMileByStep(int step){
		// 计算走了多少路程，单位：千米 
		// m = (0.4 * step) / 1000
		double distance = 0.4 * step / 1000;
		return distance;
	}
	
	public static int getDistanceByStep(int step){
		// Applies the same 0.4 factor as getMileByStep without the /1000 and truncates: 1234 steps
		// give 493.
		return (int) (0.4 * step);
	}
	
	/**
	 * Divides by 150 and rounds half up, so 225 steps give 2 and 224 give 1.
	 */
	public static int getTimeByStep(int step){
		// 计算花了多少时间
		return (int) Math.round(step/150d);
	}
	
	public static int getSpeedByStep(int step){
		// 走路的速度 单位：千米/小时
		double distance = step * 0.4;
		distance *= 0.001;
		double time = step * 0.006;
		// The step count cancels (0.0004·step over 0.006·step), so the result is nominally 4 for
		// any positive count, with the int cast dropping any fraction. 0 steps gives NaN, which
		// the cast turns into 0.
		return (int) (distance / time * 60);
	}

	/**
	 * Picks a per-weight factor from the type and speed band, then scales it by
	 * customSportTime/60. For example, type 4 at speed 10.5, weight 60 and time 30 gives
	 * 60·0.2345·30/60 = 7.035. Type 5 and any unknown code use 0.3.
	 */
	public static double calCalorie(int type,double sportSpeed,int weight,int customSportTime){
		double ca = 0.0;
		switch (type) {
		case 1: //走路
			if(sportSpeed<4.8){
				ca = weight * 0.055833;
			}else if(sportSpeed>=4.8 && sportSpeed<8){
				ca = weight * 0.051366;
			}else{
				ca = weight * 0.156334;
			}
			break;
		case 2: //登山
			if(sportSpeed<4){
				ca = weight * 0.134;
			}else if(sportSpeed>=4 && sportSpeed<5.6){
				ca = weight * 0.029033;
			}else{
				ca = weight * 0.111666;
			}
			break;
		case 3: //骑行
			if(sportSpeed<16){
				ca = weight * 0.156334;
			}else if(sportSpeed>=16 && sportSpeed<19){
				ca = weight * 0.111666;
			}else if(sportSpeed>=19 && sportSpeed<=22.4){
				ca = weight * 0.156334;
			}else{
				ca = weight * 0.2;
			}
			break;
		case 4: //跑步,慢跑 快跑
			// Running bands include their upper bound (10 falls in the first band), unlike the
			// walking and climbing bands, which include their lower bound.
			if(sportSpeed<=10){
				ca = weight * 0.201;
			}else if(sportSpeed>10 && sportSpeed<=11){
				ca = weight * 0.2345;
			}else if(sportSpeed>11 && sportSpeed<=12){
				ca = weight * 0.256834;
			}else if(sportSpeed>12 && sportSpeed<=13){
				ca = weight * 0.279167;
			}else if(sportSpeed>13 && sportSpeed<=14){
				ca = weight * 0.290333;
			}else{
				ca = weight *0.3;
			}
			break;
		default:
			 //如果是其他就当做跑步来计算了
			ca = weight * 0.3;
			break;
		}
		return ca * customSportTime / 60;
	}
	
	/**
	 * 
	 * @param sportType
	 * @return 1 走路 2 登山 3 骑行 4 快跑 5 其他
	 */
	public static int getType(String sportType){
		// Null and unrecognized names both stay 5, which calCalorie handles in its default branch.
		int type = 5;
		if(sportType == null){
			Logger2.logErrorMessage("personal sport type is null!");
		}else if (sportType.equals("走路")) {
			type = 1;
		}else if (sportType.equals("跑步")) {
			type = 4;
		}else if (sportType.equals("骑行")) {
			type = 3;
		}else if (sportType.equals("攀登")) {
			type = 2;
		}
		
		return type;
	}

	
	/** 根据年龄获取目标步数
	 * @param age
	 * @return
	 */
	public static int getStepByAge(int age){
		// Ages outside 0–59, including negatives and 60 or more, keep the 6000 default, the same
		// as the 0–12 band.
		int stepTarget = 6000;
		if(age>=0 && age<=12){
			stepTarget = 6000;
		}else if(age>=13 && age<=19){
			stepTarget = 8000;
		}else if(age>=20 && age<=40){
			stepTarget = 10000;
		}else if(age>=41 && age<=59){
			stepTarget = 8000;
		}
		
		return stepTarget;
	}
	
	/** 根据年龄获取目标卡路里
	 * @param age
	 * @return
	 */
	public static int getCaByAge(int age){
		// As in getStepByAge, ages outside 0–59 fall back to the 0–12 value.
		int caTarget = 200;
		if(age>=0 && age<=12){
			caTarget = 200;
		}else if(age>=13 && age<=19){
			caTarget = 300;
		}else if(age>=20 && age<=40){
			caTarget = 400;
		}else if(age>=41 && age<=59){
			caTarget = 300;
		}
		
		return caTarget;
	}
	
	/**
	 * 根据年龄获取里程目标
	 * @param age
	 * @return 单位：千米
	 */
	public static double getMileByAge(int age){
		// As in getStepByAge, ages outside 0–59 fall back to the 0–12 value of 1.5.
		double mileTarget = 1.5;
		if(age>=0 && age<=12){
			mileTarget = 1.5;
		}else if(age>=13 && age<=19){
			mileTarget = 3.0;
		}else if(age>=20 && age<=40){
			mileTarget = 4.5;
		}else if(age>=41 && age<=59){
			mileTarget = 3.0;
		}
		
		return mileTarget;
	}
}
