package com.ralnoro.iquery.intelligentquery;

import com.ralnoro.iquery.metadata.business.BusinessQuery;

/**
 * A data set that can tell the business query it holds the result of.
 */
public interface BusinessQueryProviderInterface {
  /**
   * Get the business query of this data set.
   * @return the business query, may be null
   */
  BusinessQuery getBusinessQuery();
}
