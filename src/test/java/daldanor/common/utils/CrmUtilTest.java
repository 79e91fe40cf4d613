/*
 * Checks how CrmUtil keeps complementary data as semicolon-separated tag=value pairs, where a tag
 * is a DbType name joined to a field name by an underscore. The first test sets, overwrites, reads
 * and removes one tag. The second merges a JSON object into existing pairs.
 */
package daldanor.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import daldanor.common.persistance.DbType;

public class CrmUtilTest {

	@Test
	public void tagsDosDadosComplementares() {
		String tag = CrmUtil.geraTagCrmTipo(DbType.CADASTRO, "valorCashBack");
		assertEquals("CADASTRO_valorCashBack", tag);
		String dados = CrmUtil.trataDadosComplementares("outro=1", tag, "12.5");
		assertEquals("outro=1;" + tag + "=12.5", dados);
		// Setting a tag that is already present replaces its value in place instead of adding a
		// second pair, so the 12.5 becomes 3 and "outro=1" stays in front.
		dados = CrmUtil.trataDadosComplementares(dados, tag, "3");
		assertEquals(tag + "=3", CrmUtil.getDadosComplementares(dados, tag));
		assertEquals("3", CrmUtil.trataValorDadosComplementares(dados, tag));
		// The lookup matches whole tags only: the stored tag is a prefix of the requested one, yet
		// the result is null.
		assertNull(CrmUtil.trataValorDadosComplementares(dados, tag + "X"));
		assertEquals("outro=1", CrmUtil.removeTagDadosComplementar(dados, tag));
		// Removing by prefix drops every tag that starts with the DbType name, which here leaves
		// only "outro=1".
		assertEquals("outro=1", CrmUtil.removeAllStartTagDadosComplementar(dados, "CADASTRO"));
	}

	@Test
	public void contextoJsonViraTags() {
		// JSON keys overwrite pairs with the same tag and add new ones: a=1 merged with
		// {"a":2,"b":true} gives a=2;b=true.
		String dados = CrmUtil.mergeDadosComplementar("a=1", "{\"a\":2,\"b\":true}");
		assertEquals("a=2;b=true", dados);
		// Text that is not a JSON object is appended unchanged as one more segment.
		assertEquals("a=2;b=true;1,2", CrmUtil.mergeDadosComplementar(dados, "1,2"));
	}
}
