package com._1c.dmf.internal.migrationbuilder.evaluation.impl.sourceholders;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.datatypemapping.IDataTypeMapper;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.model.expressions.Expression;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.Table;

import java.util.Map;
import java.util.function.Supplier;

public class SubSourcesUtils {

    /**
     * Вычисляет построчно подзапросы
     *
     * @param expressions                 вычисляемые подзапросы
     * @param evaluationContextSupplier   контекст вычисления
     * @param dataTypeMapper              мапер для получения колонок для выражения
     * @param <E> тип выражения (sql, функция)
     * @return таблица: строки - имя итогового подзапроса (поля же в реализации будут обозваны лучше),
     *      столбцы - типы колонок
     */
    public static <E> Table<String, DataTypeColumnKind, E> evaluateSubSourceExpressions(
            Map<String, Expression> expressions,
            Supplier<IEvaluationContext<E, ?, ?>> evaluationContextSupplier,
            IDataTypeMapper dataTypeMapper) {

        ImmutableTable.Builder<String, DataTypeColumnKind, E> result = ImmutableTable.builder();
        // For an empty map, the supplier is never called and an empty table is returned.
        if (!expressions.isEmpty()) {
            // One context is shared by all expressions and column kinds.
            IEvaluationContext<E, ?, ?> evaluationContext = evaluationContextSupplier.get();

            for (Map.Entry<String, Expression> entry : expressions.entrySet()) {
                // One expression can map to several column kinds, each stored as a separate cell.
                // If the mapper returns the same kind twice, build() fails on the duplicate cell.
                for (DataTypeColumnKind columnKind : dataTypeMapper.getTypesMapping(entry.getValue().getTypes())) {
                    result.put(entry.getKey(), columnKind, evaluationContext.evaluate(columnKind, entry.getValue()));
                }
            }
        }
        return result.build();
    }

}
