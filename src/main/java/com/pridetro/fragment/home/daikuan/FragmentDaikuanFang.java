package com.pridetro.fragment.home.daikuan;

import com.example.pridetro.R;

/**
 * 房产贷款：产品介绍页，轻松贷款的分页之一，点"立即申请"进入借款申请表
 */
public class FragmentDaikuanFang extends FragmentDaikuanQi {

	public FragmentDaikuanFang() {
		super(R.layout.fragment_home_daikuan_fang, "房产贷款", "fang");
	}
}
